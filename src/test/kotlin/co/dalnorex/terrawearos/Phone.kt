package co.dalnorex.terrawearos

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothServerSocket
import android.bluetooth.BluetoothSocket
import android.content.pm.PackageManager
import android.provider.Settings
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.stream.JsonReader
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothAdapter
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowBluetoothServerSocket

/** The five permissions that Terra asks for when it is created, and the one that listening needs. */
val TERRA_PERMISSIONS = arrayOf(
    Manifest.permission.ACTIVITY_RECOGNITION,
    Manifest.permission.ACCESS_FINE_LOCATION,
    Manifest.permission.BODY_SENSORS,
    Manifest.permission.INTERNET,
    Manifest.permission.BLUETOOTH,
    Manifest.permission.BLUETOOTH_CONNECT
)

/** The watch app's activity on a watch with Bluetooth, with [permissions] granted and an ANDROID_ID, which Terra reads. */
fun watchActivity(vararg permissions: String = TERRA_PERMISSIONS): Activity {
    // setup() drives the activity through create, start and resume.
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    // Without the Bluetooth feature, the watch would report that it has no Bluetooth.
    shadowOf(activity.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true)
    shadowOf(activity.application).grantPermissions(*permissions)
    // This ANDROID_ID is sent to the phone as uid in the auth payload.
    Settings.Secure.putString(activity.contentResolver, Settings.Secure.ANDROID_ID, "watch-42")
    return activity
}

/** Waits up to five seconds for [flow] to hold a value that matches. */
fun <T> awaitValue(flow: Flow<T>, predicate: (T) -> Boolean): T = runBlocking { withTimeout(5000) { flow.first(predicate) } }

/** Waits up to five seconds for [job] to end, and gives what it failed with, or null. */
fun failureOf(job: Job): Throwable? {
    val cause = CompletableDeferred<Throwable?>()
    // The handler gets null for a normal completion, and the failure's exception otherwise.
    job.invokeOnCompletion { cause.complete(it) }
    return runBlocking { withTimeout(5000) { cause.await() } }
}

/** Waits up to five seconds for [condition], which another thread makes true. */
fun waitFor(condition: () -> Boolean) {
    // 500 polls 10 ms apart make the five seconds.
    repeat(500) { if (condition()) return; Thread.sleep(10) }
    throw AssertionError("timed out")
}

/** Records each socket the watch listens on; Robolectric keeps no handle on it. */
@Implements(BluetoothAdapter::class)
class ListeningAdapterShadow : ShadowBluetoothAdapter() {
    class Listening(val name: String, val uuid: UUID, val serverSocket: BluetoothServerSocket)

    /**
     * A blocking queue because the watch listens on its own thread while the test polls.
     */
    val listening = LinkedBlockingQueue<Listening>()

    @Implementation
    override fun listenUsingRfcommWithServiceRecord(name: String, uuid: UUID): BluetoothServerSocket =
        super.listenUsingRfcommWithServiceRecord(name, uuid).also { listening.add(Listening(name, uuid, it)) }

    companion object {
        /** The next socket the watch listens on. */
        fun nextListening(): Listening =
            Shadow.extract<ListeningAdapterShadow>(BluetoothAdapter.getDefaultAdapter()).listening.poll(5, TimeUnit.SECONDS)
                ?: throw AssertionError("the watch did not listen")
    }
}

/** Closing the listening socket wakes a waiting accept() with an IOException, as on a device. */
@Implements(BluetoothServerSocket::class)
class DeviceServerSocketShadow : ShadowBluetoothServerSocket() {
    /**
     * Counts down once a thread is inside accept(), so a test can close the socket while accept()
     * is waiting.
     */
    val accepting = CountDownLatch(1)
    @Volatile private var acceptingThread: Thread? = null

    @Implementation
    override fun accept(timeout: Int): BluetoothSocket {
        acceptingThread = Thread.currentThread()
        accepting.countDown()
        return super.accept(timeout)
    }

    @Implementation
    override fun close() {
        super.close()
        // Interrupting the thread blocked in accept() is what wakes it.
        acceptingThread?.interrupt()
    }
}

/** The paired phone's end of the RFCOMM link. */
class Phone(val socket: BluetoothSocket) {
    /**
     * One reader for the whole link: back-to-back messages are told apart by JSON syntax, not by
     * line breaks.
     */
    private val reader = JsonReader(InputStreamReader(shadowOf(socket).outputStreamSink, StandardCharsets.UTF_8))

    /** The next JSON message the watch sent; the watch sends them back to back. */
    fun receive(): JsonObject = JsonParser.parseReader(reader).asJsonObject

    /**
     * Messages that do not match are discarded; this blocks if none ever matches.
     */
    fun receiveUntil(predicate: (JsonObject) -> Boolean): JsonObject = generateSequence { receive() }.first(predicate)

    /**
     * What is written here is what the watch reads from its socket.
     */
    fun send(text: String) = shadowOf(socket).inputStreamFeeder.write(text.toByteArray(StandardCharsets.UTF_8))

    companion object {
        /** Connects to the socket the watch listens on. */
        fun connect(listening: ListeningAdapterShadow.Listening = ListeningAdapterShadow.nextListening()): Phone =
            Phone(shadowOf(listening.serverSocket).deviceConnected(ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")))

        /** Starts discovery on [terra], connects to it and reads the auth payload, which comes first. */
        fun pairWith(terra: Terra): Phone {
            terra.startBluetoothDiscovery {}
            // check throws IllegalStateException if the first message is not the auth payload.
            return connect().also { check(it.receive()["res"].asString == "wearos") }
        }
    }
}
