/*
 * Wraps the watch's Health Services client for the rest of Terra. Suspending calls await the
 * exercise and measure clients' futures, while the two flows turn a listener and a callback into
 * messages for a collector. Two volatile flags record whether the sensors were warmed up and
 * whether an exercise was started. They are set only after a prepare or start future completes,
 * and endExercise clears both. startExercise refuses a second start until endExercise has cleared
 * its flag.
 */
package co.dalnorex.terrawearos

import android.content.Context
import androidx.health.services.client.ExerciseUpdateListener
import androidx.health.services.client.HealthServices
import androidx.health.services.client.MeasureCallback
import androidx.health.services.client.data.DataPoint
import androidx.health.services.client.data.DataType
import androidx.health.services.client.data.DataTypeAvailability
import androidx.health.services.client.data.ExerciseConfig
import androidx.health.services.client.data.ExerciseLapSummary
import androidx.health.services.client.data.ExerciseTrackedStatus
import androidx.health.services.client.data.ExerciseUpdate
import androidx.health.services.client.data.LocationAvailability
import androidx.health.services.client.data.WarmUpConfig
import co.dalnorex.terrawearos.enums.DataTypes
import co.dalnorex.terrawearos.enums.ExerciseTypes
import co.dalnorex.terrawearos.enums.StreamDataTypes
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.guava.await

/**
 * Terra's way to the watch's Health Services: its exercise client for exercises and its measure
 * client for the stream of streamDataSet. An exercise is in progress from a successful start until
 * it is ended.
 */
class HealthServiceManager(context: Context, private val streamDataSet: Set<StreamDataTypes>) {
    private val healthServicesClient = HealthServices.getClient(context)
    private val exerciseClient = healthServicesClient.exerciseClient
    private val measureClient = healthServicesClient.measureClient
    /**
     * Volatile because the flags are written inside coroutines and read through plain getters,
     * which may run on other threads.
     */
    @Volatile private var exerciseInProgress = false
    @Volatile private var sensorsWarmedUp = false

    fun isExerciseInProgress(): Boolean = exerciseInProgress

    fun getSensorsWarmedUp(): Boolean = sensorsWarmedUp

    suspend fun isTrackingExerciseInAnotherApp(): Boolean =
        exerciseClient.getCurrentExerciseInfoAsync().await().exerciseTrackedStatus == ExerciseTrackedStatus.OTHER_APP_IN_PROGRESS

    suspend fun hasExerciseCapability(type: ExerciseTypes): Boolean =
        type.exerciseType in exerciseClient.getCapabilitiesAsync().await().supportedExerciseTypes

    suspend fun prepareExercise(type: ExerciseTypes) {
        // Warm-up always asks for heart rate and location, whatever the exercise type; the flag is
        // set only if the future completes, so a failed prepare leaves it false.
        exerciseClient.prepareExerciseAsync(WarmUpConfig(type.exerciseType, setOf(DataType.HEART_RATE_BPM, DataType.LOCATION))).await()
        sensorsWarmedUp = true
    }

    suspend fun startExercise(
        type: ExerciseTypes,
        dataTypes: Set<DataTypes>,
        shouldEnableGPS: Boolean,
        shouldEnableAutoPauseAndResume: Boolean
    ) {
        if (exerciseInProgress) {
            throw ExerciseInProgress()
        }
        // Capabilities are looked up for this one exercise type, so GPS support is judged per
        // type.
        val capabilities = exerciseClient.getCapabilitiesAsync().await().getExerciseTypeCapabilities(type.exerciseType)
        if (shouldEnableGPS && DataType.LOCATION !in capabilities.supportedDataTypes) {
            throw GPSNotSupported()
        }
        // Each DataTypes value is mapped to its Health Services type; toSet drops duplicates if
        // two map to the same type.
        val config = ExerciseConfig(type.exerciseType, dataTypes.map { it.dataType }.toSet(), shouldEnableAutoPauseAndResume, shouldEnableGPS)
        // If this await throws, exerciseInProgress stays false, so a later start is not refused.
        exerciseClient.startExerciseAsync(config).await()
        exerciseInProgress = true
    }

    /**
     * The future is not awaited and exerciseInProgress is not checked; this returns before the
     * client has paused.
     */
    fun pauseExercise() {
        exerciseClient.pauseExerciseAsync()
    }

    fun resumeExercise() {
        exerciseClient.resumeExerciseAsync()
    }

    /**
     * Both flags are cleared at once, without waiting for the end to complete, so a new prepare
     * and start can follow immediately.
     */
    fun endExercise() {
        exerciseClient.endExerciseAsync()
        exerciseInProgress = false
        sensorsWarmedUp = false
    }

    /**
     * The listener is set when collection begins; trySend does not suspend, so a message is
     * dropped if the flow's buffer is full or the flow is closed.
     */
    fun exerciseUpdateFlow(): Flow<ExerciseMessage> = callbackFlow {
        val listener = object : ExerciseUpdateListener {
            override fun onExerciseUpdate(update: ExerciseUpdate) {
                trySend(ExerciseMessage.ExerciseUpdateMessage(update))
            }

            override fun onLapSummary(lapSummary: ExerciseLapSummary) {
                trySend(ExerciseMessage.LapSummaryMessage(lapSummary))
            }

            override fun onLocationAvailabilityChanged(availability: LocationAvailability) {
                trySend(ExerciseMessage.LocationAvailabilityMessage(availability))
            }
        }
        exerciseClient.setUpdateListener(listener)
        // Keeps the flow open until the collector cancels, then removes the listener.
        awaitClose { exerciseClient.clearUpdateListenerAsync(listener) }
    }

    suspend fun hasAllCapabilities(): Boolean {
        val supported = measureClient.getCapabilitiesAsync().await().supportedDataTypesMeasure
        // An empty streamDataSet gives true, since all holds for no elements.
        return streamDataSet.all { it.dataType in supported }
    }

    fun dataTypeFlow(): Flow<MeasureMessage> = callbackFlow {
        val callback = object : MeasureCallback {
            override fun onAvailabilityChanged(dataType: DataType, availability: DataTypeAvailability) {
                trySend(MeasureMessage.MeasureAvailability(dataType, availability))
            }

            override fun onDataReceived(data: List<DataPoint>) {
                trySend(MeasureMessage.MeasureData(data))
            }
        }
        // One callback serves every stream type, and it is unregistered from each type when
        // collection stops.
        streamDataSet.forEach { measureClient.registerMeasureCallback(it.dataType, callback) }
        awaitClose { streamDataSet.forEach { measureClient.unregisterMeasureCallbackAsync(it.dataType, callback) } }
    }
}
