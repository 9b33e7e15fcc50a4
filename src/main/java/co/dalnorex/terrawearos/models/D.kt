/*
 * Holds one record of optional numeric measurements, such as elevation, distance, heart rate,
 * location, steps and calories, each a nullable Double, plus a Long dur, an Int state and a String
 * st; every property defaults to null, so a record can be created empty and filled in field by
 * field.
 */
package co.dalnorex.terrawearos.models

import com.google.gson.annotations.SerializedName

/**
 * As a data class, equals, hashCode and copy cover every field; when Gson reads JSON, heart rate
 * is taken from either the HEART_RATE_BPM or HEART_RATE key, but Gson always writes it as
 * HEART_RATE_BPM.
 */
data class D (
        var ELEVATION_GAIN: Double? = null,

        var ABSOLUTE_ELEVATION: Double? = null,

        var DISTANCE: Double? = null,
        var DECLINE_DISTANCE: Double? = null,
        var DECLINE_DURATION: Double? = null,
        var FLAT_GROUND_DISTANCE: Double? = null,
        var FLAT_GROUND_DURATION: Double? = null,
        var INCLINE_DISTANCE: Double? = null,
        var INCLINE_DURATION: Double? = null,

        var FLOORS: Double? = null,

        @SerializedName(value = "HEART_RATE_BPM", alternate = ["HEART_RATE"])
        var HEART_RATE_BPM: Double? = null,

        var LATITUDE: Double? = null,
        var LONGITUDE: Double? = null,
        var ALTITUDE: Double? = null,
        var SPEED: Double? = null,

        var SPO2: Double? = null,

        var VO2: Double? = null,
        var VO2_MAX: Double? = null,

        var STEPS: Double? = null,
        var WALKING_STEPS: Double? = null,
        var RUNNING_STEPS: Double? = null,

        var STEPS_PER_MINUTE: Double? = null,

        var SWIMMING_STROKES: Double? = null,

        var TOTAL_CALORIES: Double? = null,
        var PACE: Double? = null,
        var RESTING_EXERCISE_DURATION: Double? = null,
        var ACTIVE_EXERCISE_DURATION: Double? = null,

        var SWIMMING_LAP_COUNT: Double? = null,
        var REP_COUNT: Double? = null,

        var DAILY_STEPS: Double? = null,
        var DAILY_FLOORS: Double? = null,
        var DAILY_CALORIES: Double? = null,
        var DAILY_DISTANCE: Double? = null,

        var dur: Long? = null,

        var state: Int? = null,
        var st: String? = null
)
