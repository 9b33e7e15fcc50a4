/*
 * Drives one session end to end. A fake phone connects to Terra's Bluetooth discovery, then a
 * running exercise is prepared, started, fed two rounds of metrics, paused, resumed and stopped.
 * Last, a live stream of heart rate and steps is started and stopped. After each step the phone's
 * messages are read before the next step, so they print in the order Terra sends them. The device
 * clock is moved by hand, so durations come out as fixed numbers.
 */
package co.dalnorex.terrawearos

import androidx.health.services.client.HealthServices
import androidx.health.services.client.data.DataPoint
import androidx.health.services.client.data.DataType
import androidx.health.services.client.data.DataTypeAvailability
import androidx.health.services.client.data.ExerciseState
import androidx.health.services.client.data.Value
import co.dalnorex.terrawearos.enums.DataTypes
import co.dalnorex.terrawearos.enums.ExerciseTypes
import co.dalnorex.terrawearos.enums.StreamDataTypes
import com.google.gson.JsonObject
import java.time.Duration
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSystemClock

/**
 * One short run of Terra as a watch app and its paired phone use it, with Robolectric as the
 * Android host and the Health Services stand-in as the watch's sensors. It feeds readings and prints
 * what Terra makes of them; it asserts nothing. Run it with `mvn -B test -Dtest=TerraExample`.
 */
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class TerraExample {
    @Test
    fun run() {
        ShadowLog.stream = System.out
        val activity = watchActivity()
        val terra = Terra(activity, setOf(StreamDataTypes.HEART_RATE, StreamDataTypes.STEPS))
        val watch = HealthServices.getClient(activity)

        // The callback reports whether a phone connected; Phone.connect below waits at most five
        // seconds for the watch to start listening.
        terra.startBluetoothDiscovery { connected -> println("startBluetoothDiscovery: connected = $connected") }
        val phone = Phone.connect()
        fun phoneReads(until: (JsonObject) -> Boolean = { true }) = phone.receiveUntil { println("phone got: $it"); until(it) }
        fun state(message: JsonObject) = message["d"].asJsonObject["state"].asInt
        // The first message on a new connection is the auth payload, so it is read off before any
        // exercise message.
        phoneReads()

        val types = setOf(DataTypes.HEART_RATE, DataTypes.STEPS, DataTypes.TOTAL_CALORIES)
        // join waits until preparing has finished; startExercise needs the run prepared with these
        // same types.
        runBlocking { terra.prepareExercise(ExerciseTypes.RUNNING, types) { ready -> println("prepareExercise: ready = $ready") }.join() }
        terra.startExercise(ExerciseTypes.RUNNING, types)
        // Earlier state messages, such as PREPARING, are read and skipped.
        phoneReads { state(it) == ExerciseState.ACTIVE.id }
        for ((steps, heartRate, calories) in listOf(Triple(640L, 142.0, 48.5), Triple(810L, 151.0, 61.0))) {
            // Moving the clock 3 minutes before each reading makes the active time 180 s in the
            // first round and 360 s in the second.
            ShadowSystemClock.advanceBy(Duration.ofMinutes(3))
            println("watch measures: steps $steps, heart rate $heartRate, calories $calories")
            watch.exerciseClient.feedMetrics(
                DataPoint(DataType.STEPS, Value.ofLong(steps)),
                DataPoint(DataType.HEART_RATE_BPM, Value.ofDouble(heartRate)),
                DataPoint(DataType.TOTAL_CALORIES, Value.ofDouble(calories))
            )
            // State updates carry no metrics, so this reads until the message holding STEPS.
            phoneReads { it["d"].asJsonObject.has("STEPS") }
            // Waits until the steps flow holds this round's count, so the printed flows belong to
            // this reading.
            awaitValue(terra.steps) { it == steps }
            println("flows: steps ${terra.steps.value}, heartRate ${terra.heartRate.value}, calories ${terra.calories.value}, duration ${terra.duration.value} s")
        }
        // Pause, resume and stop each yield one state message, read right after the call.
        terra.pauseExercise()
        phoneReads()
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2))
        terra.resumeExercise()
        phoneReads()
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1))
        terra.stopExercise()
        phoneReads()
        // The exercise client adds time only while ACTIVE, so the stop leaves 3 + 3 + 1 = 7
        // minutes, 420 s, without the 2 paused minutes.
        println("flows: duration ${terra.duration.value} s after 3 + 3 + 1 min active and 2 min paused")

        terra.startStream()
        watch.measureClient.feedAvailability(DataType.HEART_RATE_BPM, DataTypeAvailability.AVAILABLE)
        // Skips the flow's starting value, whose dataType is null, and waits for the fed
        // availability.
        println("flows: availability ${awaitValue(terra.availability) { it.dataType != null }}")
        for (reading in listOf(DataPoint(DataType.HEART_RATE_BPM, Value.ofDouble(72.0)), DataPoint(DataType.STEPS, Value.ofLong(812)))) {
            watch.measureClient.feedData(reading)
            phoneReads()
            println("flows: dataPoint ${terra.dataPoint.value}")
        }
        terra.stopStream()
        // stopStream closes the phone connection, so this prints false.
        println("stopStream: phone connected = ${phone.socket.isConnected}")
        terra.stopBluetoothDiscovery()
    }
}
