// Stand-in for the Health Services client library (androidx.health:health-services-client), which no
// reachable registry serves: the device's exercise, its state and active time on the device's clock,
// and the metrics and GPS fix that a test or the example feeds it.
package androidx.health.services.client

import android.os.SystemClock
import androidx.health.services.client.data.DataPoint
import androidx.health.services.client.data.DataType
import androidx.health.services.client.data.ExerciseCapabilities
import androidx.health.services.client.data.ExerciseConfig
import androidx.health.services.client.data.ExerciseInfo
import androidx.health.services.client.data.ExerciseLapSummary
import androidx.health.services.client.data.ExerciseState
import androidx.health.services.client.data.ExerciseTrackedStatus
import androidx.health.services.client.data.ExerciseUpdate
import androidx.health.services.client.data.LocationAvailability
import androidx.health.services.client.data.WarmUpConfig
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import java.time.Duration
import java.time.Instant

interface ExerciseUpdateListener {
    fun onExerciseUpdate(update: ExerciseUpdate)
    fun onLapSummary(lapSummary: ExerciseLapSummary)
    fun onLocationAvailabilityChanged(availability: LocationAvailability)
}

class ExerciseClient internal constructor(private val device: HealthServicesClient) {
    private val updates = Delivery<ExerciseUpdateListener>()
    private var state = ExerciseState.ENDED
    private var config: ExerciseConfig? = null
    private var startTime: Instant? = null
    private var activeMillis = 0L
    private var activeSince = 0L

    fun getCapabilitiesAsync(): ListenableFuture<ExerciseCapabilities> =
        Futures.immediateFuture(ExerciseCapabilities(device.supportedExerciseTypes.toSet(), device.supportedDataTypes.toSet()))

    @Synchronized
    fun getCurrentExerciseInfoAsync(): ListenableFuture<ExerciseInfo> = Futures.immediateFuture(ExerciseInfo(when {
        device.otherAppExerciseInProgress -> ExerciseTrackedStatus.OTHER_APP_IN_PROGRESS
        state == ExerciseState.ACTIVE || state == ExerciseState.USER_PAUSED -> ExerciseTrackedStatus.OWNED_EXERCISE_IN_PROGRESS
        else -> ExerciseTrackedStatus.NO_EXERCISE_IN_PROGRESS
    }))

    /**
     * warmUpConfig is ignored: this stub only moves to PREPARING and sends an update. The
     * library's prepare warms up the sensors for the config's exercise type and data types.
     */
    @Synchronized
    fun prepareExerciseAsync(warmUpConfig: WarmUpConfig): ListenableFuture<Void?> = change(ExerciseState.PREPARING)

    @Synchronized
    fun startExerciseAsync(exerciseConfig: ExerciseConfig): ListenableFuture<Void?> {
        config = exerciseConfig
        startTime = Instant.ofEpochMilli(System.currentTimeMillis())
        activeMillis = 0L
        return change(ExerciseState.ACTIVE)
    }

    @Synchronized
    fun pauseExerciseAsync(): ListenableFuture<Void?> = change(ExerciseState.USER_PAUSED)

    @Synchronized
    fun resumeExerciseAsync(): ListenableFuture<Void?> = change(ExerciseState.ACTIVE)

    @Synchronized
    fun endExerciseAsync(): ListenableFuture<Void?> = change(ExerciseState.ENDED)

    fun setUpdateListener(listener: ExerciseUpdateListener) = updates.register(listener)

    fun clearUpdateListenerAsync(listener: ExerciseUpdateListener): ListenableFuture<Void?> {
        updates.clear(listener)
        return Futures.immediateVoidFuture()
    }

    /** Passes on what the device measured, as the next update's latestMetrics. */
    @Synchronized
    fun feedMetrics(vararg dataPoints: DataPoint) = update(dataPoints.groupBy { it.dataType })

    /** Passes on a change of the GPS fix. */
    fun feedLocationAvailability(availability: LocationAvailability) =
        updates.send { it.onLocationAvailabilityChanged(availability) }

    private fun change(newState: ExerciseState): ListenableFuture<Void?> {
        val now = SystemClock.elapsedRealtime()
        if (state == ExerciseState.ACTIVE) activeMillis += now - activeSince
        activeSince = now
        state = newState
        update(emptyMap())
        return Futures.immediateVoidFuture()
    }

    private fun update(metrics: Map<DataType, List<DataPoint>>) {
        val active = activeMillis + if (state == ExerciseState.ACTIVE) SystemClock.elapsedRealtime() - activeSince else 0L
        val exerciseUpdate = ExerciseUpdate(state, startTime, Duration.ofMillis(active), metrics, config)
        updates.send { it.onExerciseUpdate(exerciseUpdate) }
    }
}
