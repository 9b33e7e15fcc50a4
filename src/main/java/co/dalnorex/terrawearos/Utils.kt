/*
 * Holds two helpers for Health Services data. One formats epoch milliseconds as an ISO date-time
 * in the device's time zone. The other keeps the newest point for each data type, builds a JSON
 * object from it and lets Gson map that onto D.
 */
package co.dalnorex.terrawearos

import androidx.health.services.client.data.DataPoint
import androidx.health.services.client.data.DataType
import co.dalnorex.terrawearos.enums.DataTypes
import co.dalnorex.terrawearos.models.D
import com.google.gson.Gson
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import org.json.JSONObject

/**
 * A null timestamp gives null. For example, 0 in a UTC zone gives 1970-01-01T00:00:00Z[UTC].
 */
fun convertMillisecondsToDateTime(timestampInMilli: Long?): String? {
    return timestampInMilli?.let {
        Instant.ofEpochMilli(it)
            .atZone(ZoneId.systemDefault())
            .format(DateTimeFormatter.ISO_DATE_TIME)
    }
}

fun dataTypeMapToDataModel(map: Map<DataType, List<DataPoint>>): D {
    val jsonObject = JSONObject()
    for (item in map.entries) {
        // Checks run in the order double, long, then array, and values of any other kind add no
        // key.
        if (item.value.last().value.isDouble) {
            jsonObject.put(DataTypes.from(item.key).name, item.value.last().value.asDouble())
        } else if (item.value.last().value.isLong) {
            jsonObject.put(DataTypes.from(item.key).name, item.value.last().value.asLong())
        } else if (item.value.last().value.isDoubleArray) {
            // Location points carry latitude, longitude and optionally altitude
            jsonObject.put("LATITUDE", item.value.last().value.asDoubleArray()[0])
            jsonObject.put("LONGITUDE", item.value.last().value.asDoubleArray()[1])

            // Altitude is added only when the array has a third element.
            if (item.value.last().value.asDoubleArray().size > 2) {
                jsonObject.put("ALTITUDE", item.value.last().value.asDoubleArray()[2])
            }
        }
    }
    // The JSON keys must match the field names of D or their alternate names. Keys that do not match
    // are dropped by Gson.
    return Gson().fromJson(jsonObject.toString(), D::class.java)
}
