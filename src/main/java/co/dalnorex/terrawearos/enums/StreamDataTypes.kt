/*
 * Defines a subset of Health Services data types meant for streaming, and `from` maps a library
 * `DataType` to its entry, or to null when the type is not in the subset.
 */
package co.dalnorex.terrawearos.enums

import androidx.health.services.client.data.DataType

enum class StreamDataTypes(val dataType: DataType)
{
    HEART_RATE(DataType.HEART_RATE_BPM),
    STEPS(DataType.STEPS),
    LOCATION(DataType.LOCATION),
    SPEED(DataType.SPEED),
    /**
     * The entry names ELEVATION and CALORIES differ from the library constants they wrap
     * (ELEVATION_GAIN and TOTAL_CALORIES).
     */
    ELEVATION(DataType.ELEVATION_GAIN),
    CALORIES(DataType.TOTAL_CALORIES),
    DISTANCE(DataType.DISTANCE),
    REP_COUNT(DataType.REP_COUNT);

    companion object {
        /**
         * Uses an explicit `when` instead of scanning `values()`, so its branches must be kept in
         * step with the entries by hand: a new entry without a branch maps to null.
         */
        fun from(dataType: DataType): StreamDataTypes? {
            return when(dataType) {
                DataType.HEART_RATE_BPM -> HEART_RATE
                DataType.STEPS -> STEPS
                DataType.LOCATION -> LOCATION
                DataType.SPEED -> SPEED
                DataType.ELEVATION_GAIN -> ELEVATION
                DataType.TOTAL_CALORIES -> CALORIES
                DataType.DISTANCE -> DISTANCE
                DataType.REP_COUNT -> REP_COUNT
                else -> null
            }
        }
    }
}
