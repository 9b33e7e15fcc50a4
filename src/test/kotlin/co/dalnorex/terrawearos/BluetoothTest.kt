/*
 * Checks Terra's Bluetooth side against Robolectric's adapter and the test shadows. Discovery
 * makes the watch discoverable, listens on an RFCOMM socket and sends an auth payload to a phone
 * that connects. It calls back false when a permission or an Activity is missing, or when
 * discovery is stopped. The stream passes each measured reading into Terra's flows and on to the
 * phone. Blocking reads and five-second polls sit under twenty-second test timeouts, so a hang
 * fails the test instead of stalling the run.
 */
package co.dalnorex.terrawearos

import android.Manifest
import android.bluetooth.BluetoothAdapter
import androidx.health.services.client.HealthServices
import androidx.health.services.client.data.DataPoint
import androidx.health.services.client.data.DataType
import androidx.health.services.client.data.DataTypeAvailability
import androidx.health.services.client.data.Value
import co.dalnorex.terrawearos.enums.StreamDataTypes
import co.dalnorex.terrawearos.models.AvailabilityModel
import co.dalnorex.terrawearos.models.DataModel
import java.io.IOException
import java.util.UUID
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.ExperimentalCoroutinesApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLog

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class BluetoothTest {
    /**
     * Lazy, so a test that builds its own activity with fewer permissions never builds this one.
     */
    private val activity by lazy { watchActivity() }
    private val sensors by lazy { HealthServices.getClient(activity).measureClient }
    private val stream = setOf(StreamDataTypes.HEART_RATE, StreamDataTypes.STEPS)

    @Test(timeout = 20000)
    fun discoveryListensAndSendsTheAuthPayloadToThePhone() {
        val connected = LinkedBlockingQueue<Boolean>()
        Terra(activity, stream).startBluetoothDiscovery { connected.add(it) }
        val discoverable = shadowOf(activity).nextStartedActivity
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, discoverable.action)
        // Discovery asks for 180 seconds of discoverability.
        assertEquals(180, discoverable.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0))
        val listening = ListeningAdapterShadow.nextListening()
        assertEquals("Terra", listening.name)
        assertEquals(UUID.fromString("5e6de9de-94f6-4087-bbcc-c48b69879fbe"), listening.uuid)
        // Connecting makes the watch's waiting accept return, and after that the callback reports
        // true.
        val phone = Phone.connect(listening)
        assertEquals(true, connected.poll(5, TimeUnit.SECONDS))
        val auth = phone.receive()
        // uid is the ANDROID_ID that watchActivity wrote.
        assertEquals("watch-42", auth["uid"].asString)
        assertEquals("wearos", auth["res"].asString)
        phone.send("hello watch")
        // The watch reads on another thread, so this polls its log until the text shows up.
        waitFor { ShadowLog.getLogsForTag(BluetoothSocketConnectionManager.TAG).any { it.msg.startsWith("hello watch") } }
    }

    @Test(timeout = 20000)
    fun discoveryRequestsBluetoothConnectWhenMissing() {
        val activity = watchActivity(*TERRA_PERMISSIONS.filter { it != Manifest.permission.BLUETOOTH_CONNECT }.toTypedArray())
        val connected = LinkedBlockingQueue<Boolean>()
        Terra(activity, stream).startBluetoothDiscovery { connected.add(it) }
        assertEquals(false, connected.poll(5, TimeUnit.SECONDS))
        assertEquals(listOf(Manifest.permission.BLUETOOTH_CONNECT), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        // An Application context cannot show a permission request, so here only the false callback
        // is checked.
        Terra(activity.application, stream).startBluetoothDiscovery { connected.add(it) }
        assertEquals(false, connected.poll(5, TimeUnit.SECONDS))
    }

    @Test(timeout = 20000)
    fun stopDiscoveryClosesTheListeningSocketAndCallsBackFalse() {
        val terra = Terra(activity, stream)
        val connected = LinkedBlockingQueue<Boolean>()
        terra.startBluetoothDiscovery { connected.add(it) }
        val listening = ListeningAdapterShadow.nextListening()
        // Waits until accept is blocking, so the stop below must wake an accept already waiting.
        Shadow.extract<DeviceServerSocketShadow>(listening.serverSocket).accepting.await(5, TimeUnit.SECONDS)
        terra.stopBluetoothDiscovery()
        assertEquals(false, connected.poll(5, TimeUnit.SECONDS))
        // The closed server socket must refuse any further accept.
        assertThrows(IOException::class.java) { listening.serverSocket.accept() }
    }

    @Test(timeout = 20000)
    fun startStreamFillsTheFlowsAndSendsEachReadingToThePhone() {
        val terra = Terra(activity, stream)
        val phone = Phone.pairWith(terra)
        terra.startStream()
        sensors.feedAvailability(DataType.HEART_RATE_BPM, DataTypeAvailability.AVAILABLE)
        sensors.feedData(DataPoint(DataType.HEART_RATE_BPM, Value.ofDouble(72.0)))
        // The flow's starting value has a null dataType, so this waits for the fed one. The model
        // carries Terra's name, HEART_RATE, and the availability's ordinal.
        val availability = awaitValue(terra.availability) { it.dataType != null }
        assertEquals(AvailabilityModel("HEART_RATE", DataTypeAvailability.AVAILABLE.ordinal), availability)
        assertEquals(DataModel("HEART_RATE", 72.0), awaitValue(terra.dataPoint) { it.t != null })
        // The phone gets the reading as t, the stream type's name, and val, its value.
        val sent = phone.receive()
        assertEquals("HEART_RATE", sent["t"].asString)
        assertEquals(72.0, sent["val"].asDouble, 0.0)
    }

    @Test
    fun streamEndsAtOnceWhenATypeIsNotMeasured() {
        // With STEPS no longer measurable, the stream job ends without failure. failureOf gives
        // null for that, and its own five-second wait bounds the test.
        HealthServices.getClient(activity).supportedDataTypes.remove(DataType.STEPS)
        assertNull(failureOf(Terra(activity, stream).startStream()))
    }

    @Test(timeout = 20000)
    fun stopStreamClosesTheConnectionToThePhone() {
        val terra = Terra(activity, stream)
        val phone = Phone.pairWith(terra)
        terra.stopStream()
        // stopStream must close the phone's socket.
        assertFalse(phone.socket.isConnected)
    }
}
