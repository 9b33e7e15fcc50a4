/*
 * Wraps Health Services `DataType` constants in a Kotlin enum, so each supported metric has an
 * enum name and an ordinal while the library object stays in `dataType`. `from` maps a library
 * `DataType` back to its entry by comparing the stored objects with `==`.
 */
package co.dalnorex.terrawearos.enums

import androidx.health.services.client.data.DataType

enum class DataTypes(val dataType: DataType)
{
    ELEVATION_GAIN(DataType.ELEVATION_GAIN),
    ABSOLUTE_ELEVATION(DataType.ABSOLUTE_ELEVATION),
    DISTANCE(DataType.DISTANCE),
    DECLINE_DISTANCE(DataType.DECLINE_DISTANCE),
    DECLINE_DURATION(DataType.DECLINE_DURATION),
    FLAT_GROUND_DISTANCE(DataType.FLAT_GROUND_DISTANCE),
    FLAT_GROUND_DURATION(DataType.FLAT_GROUND_DURATION),
    INCLINE_DISTANCE(DataType.INCLINE_DISTANCE),
    INCLINE_DURATION(DataType.INCLINE_DURATION),
    FLOORS(DataType.FLOORS),
    /**
     * The entry name HEART_RATE differs from the library constant HEART_RATE_BPM, so code that
     * matches on names instead of on `dataType` will not line up here.
     */
    HEART_RATE(DataType.HEART_RATE_BPM),
    LOCATION(DataType.LOCATION),
    SPEED(DataType.SPEED),
    SPO2(DataType.SPO2),
    VO2(DataType.VO2),
    VO2_MAX(DataType.VO2_MAX),
    STEPS(DataType.STEPS),
    WALKING_STEPS(DataType.WALKING_STEPS),
    RUNNING_STEPS(DataType.RUNNING_STEPS),
    STEPS_PER_MINUTE(DataType.STEPS_PER_MINUTE),
    SWIMMING_STROKES(DataType.SWIMMING_STROKES),
    TOTAL_CALORIES(DataType.TOTAL_CALORIES),
    PACE(DataType.PACE),
    RESTING_EXERCISE_DURATION(DataType.RESTING_EXERCISE_DURATION),
    ACTIVE_EXERCISE_DURATION(DataType.ACTIVE_EXERCISE_DURATION),
    SWIMMING_LAP_COUNT(DataType.SWIMMING_LAP_COUNT),
    REP_COUNT(DataType.REP_COUNT),
    DAILY_STEPS(DataType.DAILY_STEPS),
    DAILY_FLOORS(DataType.DAILY_FLOORS),
    DAILY_CALORIES(DataType.DAILY_CALORIES),
    DAILY_DISTANCE(DataType.DAILY_DISTANCE);

    companion object {
        /**
         * Scans `values()` in declaration order and returns the first entry whose `dataType`
         * equals the argument. A `DataType` with no entry makes `first` throw
         * NoSuchElementException, whereas `StreamDataTypes.from` returns null in that case.
         */
        fun from(dataType: DataType): DataTypes {
            return values().first { it.dataType == dataType }
        }
    }
}
