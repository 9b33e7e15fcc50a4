package co.dalnorex.terrawearos

import androidx.health.services.client.data.LocationAvailability
import kotlinx.coroutines.flow.FlowCollector

/**
 * Only location availability messages matter here. UNAVAILABLE and ACQUIRING report false,
 * ACQUIRED_UNTETHERED reports true, and any other availability gives no callback.
 */
class PrepareExerciseCollector(private val callback: (Boolean) -> Unit) : FlowCollector<ExerciseMessage> {
    override suspend fun emit(value: ExerciseMessage) {
        if (value is ExerciseMessage.LocationAvailabilityMessage) {
            if (value.locationAvailability.id == LocationAvailability.UNAVAILABLE.id) {
                callback(false)
            }

            if (value.locationAvailability.id == LocationAvailability.ACQUIRING.id) {
                callback(false)
            }

            if (value.locationAvailability.id == LocationAvailability.ACQUIRED_UNTETHERED.id) {
                callback(true)
            }

        }
    }
}
