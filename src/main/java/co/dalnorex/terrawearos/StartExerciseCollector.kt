/*
 * Turns each exercise update into an exercise model that goes out over Bluetooth, and mirrors a
 * few live values into Terra's observable fields. Messages other than exercise updates are
 * ignored. Within an update, the latest metrics are flattened into D, then duration, start time
 * and state are added. Steps, calories, heart rate and duration are then published, and the model
 * is written last.
 */
package co.dalnorex.terrawearos

import androidx.health.services.client.data.DataType
import co.dalnorex.terrawearos.models.ExerciseModel
import kotlinx.coroutines.flow.FlowCollector

class StartExerciseCollector(private val terra: Terra) : FlowCollector<ExerciseMessage> {
    override suspend fun emit(value: ExerciseMessage) {
        if (value is ExerciseMessage.ExerciseUpdateMessage) {
            val latestMetrics  = dataTypeMapToDataModel(value.exerciseUpdate.latestMetrics)
            // Only whole seconds are kept, so an active duration of 90.7 s becomes 90.
            latestMetrics.dur = value.exerciseUpdate.activeDuration.seconds
            // With no start time the chain yields null, so st stays null.
            latestMetrics.st = convertMillisecondsToDateTime((value.exerciseUpdate.startTime?.toEpochMilli()))
            latestMetrics.state = value.exerciseUpdate.state.id;
            val exercise = ExerciseModel(latestMetrics, value.exerciseUpdate.exerciseConfig?.exerciseType?.name)

            // Only the three data types below reach Terra's fields, and each uses the newest point
            // in its list.
            for (metric in value.exerciseUpdate.latestMetrics) {
                when (metric.key) {
                    DataType.STEPS -> {
                        terra.stepsValue.value = metric.value.last().value.asLong()
                    }
                    DataType.TOTAL_CALORIES -> {
                        terra.caloriesValue.value = metric.value.last().value.asDouble()
                    }
                    DataType.HEART_RATE_BPM -> {
                        terra.heartRateValue.value = metric.value.last().value.asDouble()
                    }
                }
            }
            terra.durationValue.value = value.exerciseUpdate.activeDuration.seconds
            // The write is skipped when no connection manager exists.
            terra.bluetoothSocketConnectionManager?.writeData(exercise)
        }
    }
}
