package co.dalnorex.terrawearos

import androidx.health.services.client.data.DataPoint
import androidx.health.services.client.data.DataType
import androidx.health.services.client.data.DataTypeAvailability

/**
 * What a measure callback reports: a data type's availability, or a batch of readings.
 */
sealed class MeasureMessage {
    /**
     * dataType is needed because one callback is registered for every streamed type.
     */
    class MeasureAvailability(val dataType: DataType, val availability: DataTypeAvailability) : MeasureMessage()
    class MeasureData(val data: List<DataPoint>) : MeasureMessage()
}
