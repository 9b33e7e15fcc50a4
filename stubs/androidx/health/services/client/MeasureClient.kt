// Stand-in for the Health Services client library (androidx.health:health-services-client), which no
// reachable registry serves: the device's sensors, passing on the readings and availability that a
// test or the example feeds it to the callback registered for that data type.
package androidx.health.services.client

import androidx.health.services.client.data.DataPoint
import androidx.health.services.client.data.DataType
import androidx.health.services.client.data.DataTypeAvailability
import androidx.health.services.client.data.MeasureCapabilities
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture

interface MeasureCallback {
    fun onAvailabilityChanged(dataType: DataType, availability: DataTypeAvailability)
    fun onDataReceived(data: List<DataPoint>)
}

class MeasureClient internal constructor(private val device: HealthServicesClient) {
    private val callbacks = HashMap<DataType, Delivery<MeasureCallback>>()

    fun getCapabilitiesAsync(): ListenableFuture<MeasureCapabilities> =
        Futures.immediateFuture(MeasureCapabilities(device.supportedDataTypes.toSet()))

    fun registerMeasureCallback(dataType: DataType, callback: MeasureCallback) = delivery(dataType).register(callback)

    fun unregisterMeasureCallbackAsync(dataType: DataType, callback: MeasureCallback): ListenableFuture<Void?> {
        delivery(dataType).clear(callback)
        return Futures.immediateVoidFuture()
    }

    /** Passes on a reading that the device's sensor took. */
    fun feedData(dataPoint: DataPoint) = delivery(dataPoint.dataType).send { it.onDataReceived(listOf(dataPoint)) }

    fun feedAvailability(dataType: DataType, availability: DataTypeAvailability) =
        delivery(dataType).send { it.onAvailabilityChanged(dataType, availability) }

    @Synchronized
    private fun delivery(dataType: DataType) = callbacks.getOrPut(dataType) { Delivery() }
}
