/*
 * Checks the plain helpers: converting milliseconds to a date-time text in the device's zone,
 * folding a map of Health Services readings into D, and looking up Terra's enums from Health
 * Services data types.
 */
package co.dalnorex.terrawearos

import androidx.health.services.client.data.DataPoint
import androidx.health.services.client.data.DataType
import androidx.health.services.client.data.Value
import co.dalnorex.terrawearos.enums.DataTypes
import co.dalnorex.terrawearos.enums.StreamDataTypes
import co.dalnorex.terrawearos.models.D
import com.google.gson.Gson
import java.time.ZonedDateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HelpersTest {
    /**
     * Pairs a type with one DataPoint for each value, in order, as a map entry.
     */
    private fun points(type: DataType, vararg values: Value) = type to values.map { DataPoint(type, it) }

    @Test
    fun convertsMillisecondsToTheDeviceDateTime() {
        assertNull(convertMillisecondsToDateTime(null))
        val text = convertMillisecondsToDateTime(1_700_000_000_123L)
        // Parsing the text back must give the same instant to the millisecond.
        assertEquals(1_700_000_000_123L, ZonedDateTime.parse(text).toInstant().toEpochMilli())
    }

    @Test
    fun mapsTheLastLongDoubleAndLocationValuesIntoD() {
        val d = dataTypeMapToDataModel(mapOf(
            points(DataType.STEPS, Value.ofLong(10), Value.ofLong(1200)),
            points(DataType.HEART_RATE_BPM, Value.ofDouble(151.0)),
            points(DataType.LOCATION, Value.ofDoubleArray(52.5, 13.4, 34.0))
        ))
        // Of several points the last counts, so STEPS is 1200, not 10. Longs become doubles, and
        // the location array gives latitude, longitude and altitude in that order.
        assertEquals(D(STEPS = 1200.0, HEART_RATE_BPM = 151.0, LATITUDE = 52.5, LONGITUDE = 13.4, ALTITUDE = 34.0), d)
        assertTrue(Gson().toJson(d).contains("\"HEART_RATE_BPM\":151.0"))
        val flat = dataTypeMapToDataModel(mapOf(points(DataType.LOCATION, Value.ofDoubleArray(52.5, 13.4))))
        // A two-value location leaves ALTITUDE at its default.
        assertEquals(D(LATITUDE = 52.5, LONGITUDE = 13.4), flat)
    }

    @Test
    fun dataTypesFromThrowsForAnUnlistedTypeWhereStreamDataTypesGivesNull() {
        assertEquals(DataTypes.HEART_RATE, DataTypes.from(DataType.HEART_RATE_BPM))
        // DataTypes.from throws for a type it does not list, while StreamDataTypes.from returns
        // null.
        assertThrows(NoSuchElementException::class.java) { DataTypes.from(DataType("ELEVATION_LOSS")) }
        assertEquals(StreamDataTypes.CALORIES, StreamDataTypes.from(DataType.TOTAL_CALORIES))
        assertNull(StreamDataTypes.from(DataType.SPO2))
    }
}
