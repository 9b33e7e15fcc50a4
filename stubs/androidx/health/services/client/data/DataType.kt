// Stand-in for the Health Services client library (androidx.health:health-services-client), which no
// reachable registry serves: a kind of reading, named; the constants are the types the project names.
package androidx.health.services.client.data

data class DataType(val name: String) {
    companion object {
        /** Every type named below. */
        val ALL = ArrayList<DataType>()
        private fun of(name: String) = DataType(name).also { ALL.add(it) }

        val ELEVATION_GAIN = of("ELEVATION_GAIN")
        val ABSOLUTE_ELEVATION = of("ABSOLUTE_ELEVATION")
        val DISTANCE = of("DISTANCE")
        val DECLINE_DISTANCE = of("DECLINE_DISTANCE")
        val DECLINE_DURATION = of("DECLINE_DURATION")
        val FLAT_GROUND_DISTANCE = of("FLAT_GROUND_DISTANCE")
        val FLAT_GROUND_DURATION = of("FLAT_GROUND_DURATION")
        val INCLINE_DISTANCE = of("INCLINE_DISTANCE")
        val INCLINE_DURATION = of("INCLINE_DURATION")
        val FLOORS = of("FLOORS")
        val HEART_RATE_BPM = of("HEART_RATE_BPM")
        val LOCATION = of("LOCATION")
        val SPEED = of("SPEED")
        val SPO2 = of("SPO2")
        val VO2 = of("VO2")
        val VO2_MAX = of("VO2_MAX")
        val STEPS = of("STEPS")
        val WALKING_STEPS = of("WALKING_STEPS")
        val RUNNING_STEPS = of("RUNNING_STEPS")
        val STEPS_PER_MINUTE = of("STEPS_PER_MINUTE")
        val SWIMMING_STROKES = of("SWIMMING_STROKES")
        val TOTAL_CALORIES = of("TOTAL_CALORIES")
        val PACE = of("PACE")
        val RESTING_EXERCISE_DURATION = of("RESTING_EXERCISE_DURATION")
        val ACTIVE_EXERCISE_DURATION = of("ACTIVE_EXERCISE_DURATION")
        val SWIMMING_LAP_COUNT = of("SWIMMING_LAP_COUNT")
        val REP_COUNT = of("REP_COUNT")
        val DAILY_STEPS = of("DAILY_STEPS")
        val DAILY_FLOORS = of("DAILY_FLOORS")
        val DAILY_CALORIES = of("DAILY_CALORIES")
        val DAILY_DISTANCE = of("DAILY_DISTANCE")
    }
}

/** How well the device can measure a data type now. */
enum class DataTypeAvailability {
    UNKNOWN, AVAILABLE, ACQUIRING, UNAVAILABLE, UNAVAILABLE_DEVICE_OFF_BODY
}
