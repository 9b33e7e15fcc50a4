/*
 * Forwards measure messages to Terra's observable fields. Data points are also written to the
 * Bluetooth connection when one exists.
 */
package co.dalnorex.terrawearos

import co.dalnorex.terrawearos.enums.StreamDataTypes
import co.dalnorex.terrawearos.models.AvailabilityModel
import co.dalnorex.terrawearos.models.DataModel
import kotlinx.coroutines.flow.FlowCollector

class StartStreamCollector(private val terra: Terra): FlowCollector<MeasureMessage> {
    override suspend fun emit(value: MeasureMessage) {
        when (value){
            is MeasureMessage.MeasureAvailability -> {
                // Availability is stored as its enum ordinal. The type name is null when
                // StreamDataTypes.from finds no match.
                terra.dataAvailabilities.value = AvailabilityModel(StreamDataTypes.from(value.dataType)?.name, value.availability.ordinal)
            }
            is MeasureMessage.MeasureData -> {
                // Only the newest point of each batch is kept, read as a double.
                val dataModel = DataModel(StreamDataTypes.from(value.data.last().dataType)?.name, value.data.last().value.asDouble())
                terra.dataPoints.value = dataModel
                terra.bluetoothSocketConnectionManager?.writeData(dataModel)
            }
        }
    }
}
