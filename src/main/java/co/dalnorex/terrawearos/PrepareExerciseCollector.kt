package co.dalnorex.terrawearos

import kotlinx.coroutines.flow.FlowCollector

/**
 * Only location availability messages matter here. Ids 1 and 2 report false, id 5 reports true,
 * and any other id gives no callback.
 */
class PrepareExerciseCollector(private val callback: (Boolean) -> Unit) : FlowCollector<ExerciseMessage> {
    override suspend fun emit(value: ExerciseMessage) {
        if (value is ExerciseMessage.LocationAvailabilityMessage) {
            if (value.locationAvailability.id == 2) {
                callback(false)
            }

            if (value.locationAvailability.id == 1) {
                callback(false)
            }

            if (value.locationAvailability.id == 5) {
                callback(true)
            }

        }
    }
}
