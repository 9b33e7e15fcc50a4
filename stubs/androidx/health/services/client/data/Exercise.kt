// Stand-in for the Health Services client library (androidx.health:health-services-client), which no
// reachable registry serves: the exercise's configs, state, updates and capabilities.
package androidx.health.services.client.data

import java.time.Duration
import java.time.Instant

class WarmUpConfig(val exerciseType: ExerciseType, val dataTypes: Set<DataType>)

class ExerciseConfig(
    val exerciseType: ExerciseType,
    val dataTypes: Set<DataType>,
    val isAutoPauseAndResumeEnabled: Boolean,
    val isGpsEnabled: Boolean
)

enum class ExerciseState(val id: Int) {
    ACTIVE(2), USER_PAUSED(4), PREPARING(15), ENDED(18)
}

/** The exercise as it stands when something changes; latestMetrics holds what was measured since. */
class ExerciseUpdate(
    val state: ExerciseState,
    val startTime: Instant?,
    val activeDuration: Duration,
    val latestMetrics: Map<DataType, List<DataPoint>>,
    val exerciseConfig: ExerciseConfig?
)

class ExerciseLapSummary

/** The GPS fix: 1 and 2 have none, 5 has one. */
enum class LocationAvailability(val id: Int) {
    UNKNOWN(0), ACQUIRING(1), UNAVAILABLE(2), NO_GNSS(3), ACQUIRED_TETHERED(4), ACQUIRED_UNTETHERED(5)
}

enum class ExerciseTrackedStatus { OTHER_APP_IN_PROGRESS, OWNED_EXERCISE_IN_PROGRESS, NO_EXERCISE_IN_PROGRESS }

class ExerciseInfo(val exerciseTrackedStatus: ExerciseTrackedStatus)

class ExerciseCapabilities(val supportedExerciseTypes: Set<ExerciseType>, private val supportedDataTypes: Set<DataType>) {
    /**
     * Ignores the exercise and gives every type the same data types, unlike the library's per-type
     * capabilities.
     */
    fun getExerciseTypeCapabilities(exercise: ExerciseType) = ExerciseTypeCapabilities(supportedDataTypes)
}

class ExerciseTypeCapabilities(val supportedDataTypes: Set<DataType>)

class MeasureCapabilities(val supportedDataTypesMeasure: Set<DataType>)
