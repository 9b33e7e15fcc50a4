/*
 * Checks Terra's exercise side through the watch's exercise client. Creating Terra asks for
 * missing permissions. Preparing warms the sensors or waits for a GPS fix, and fails when another
 * app tracks or the type is unsupported. A started run feeds Terra's flows and the phone. Most
 * tests begin with startRunning, which leaves the run ACTIVE with every earlier message read, so
 * each later receive gets the message of the next call. Failures of Terra's jobs are read through
 * failureOf, as results rather than thrown exceptions.
 */
package co.dalnorex.terrawearos

import android.Manifest
import android.bluetooth.BluetoothAdapter
import androidx.health.services.client.ExerciseUpdateListener
import androidx.health.services.client.HealthServices
import androidx.health.services.client.data.DataPoint
import androidx.health.services.client.data.DataType
import androidx.health.services.client.data.ExerciseLapSummary
import androidx.health.services.client.data.ExerciseState
import androidx.health.services.client.data.ExerciseType
import androidx.health.services.client.data.ExerciseUpdate
import androidx.health.services.client.data.LocationAvailability
import androidx.health.services.client.data.Value
import co.dalnorex.terrawearos.enums.DataTypes
import co.dalnorex.terrawearos.enums.ExerciseTypes
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class ExerciseTest {
    private val activity by lazy { watchActivity() }
    private val device by lazy { HealthServices.getClient(activity) }
    /**
     * No stream types, since these tests use only the exercise client.
     */
    private val terra by lazy { Terra(activity, setOf()) }
    /**
     * startExercise needs the run prepared with this same set.
     */
    private val running = setOf(DataTypes.HEART_RATE, DataTypes.STEPS, DataTypes.TOTAL_CALORIES)

    /** Records the states that the watch's exercise goes through. */
    private class StateRecorder : ExerciseUpdateListener {
        // A blocking queue, since updates may be delivered on a thread other than the test's.
        val states = LinkedBlockingQueue<ExerciseState>()
        override fun onExerciseUpdate(update: ExerciseUpdate) { states.add(update.state) }
        override fun onLapSummary(lapSummary: ExerciseLapSummary) {}
        override fun onLocationAvailabilityChanged(availability: LocationAvailability) {}
    }

    private fun state(message: com.google.gson.JsonObject) = message["d"].asJsonObject["state"].asInt

    /** Pairs the phone, then prepares and starts a run, and waits until the phone sees it active. */
    private fun startRunning(): Phone {
        val phone = Phone.pairWith(terra)
        runBlocking { terra.prepareExercise(ExerciseTypes.RUNNING, running).join() }
        terra.startExercise(ExerciseTypes.RUNNING, running)
        // Skips earlier state messages, such as PREPARING, up to the one showing ACTIVE.
        phone.receiveUntil { state(it) == ExerciseState.ACTIVE.id }
        return phone
    }

    @Test
    fun createChecksThePermissionsAndTakesTheAdapter() {
        assertSame(BluetoothAdapter.getDefaultAdapter(), terra.bluetoothAdapter)
        // With all permissions granted, creating Terra requests none.
        assertNull(shadowOf(activity).lastRequestedPermission)
    }

    @Test
    fun createRequestsAllFiveWhenOneIsMissing() {
        val activity = watchActivity(*TERRA_PERMISSIONS.filter { it != Manifest.permission.BODY_SENSORS }.toTypedArray())
        Terra(activity, setOf())
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(Terra.TERRA_PERMISSION_REQUEST, request.requestCode)
        // The request covers the first five entries, not BLUETOOTH_CONNECT, and asks for all five
        // though only BODY_SENSORS is missing.
        assertEquals(TERRA_PERMISSIONS.take(5), request.requestedPermissions.toList())
        // With an Application context, which has no activity to ask from, creating Terra must
        // still succeed.
        Terra(activity.application, setOf())
    }

    @Test
    fun prepareWarmsTheSensorsAndCallsBackTrueWithoutGps() {
        val recorder = StateRecorder().also { device.exerciseClient.setUpdateListener(it) }
        val answers = LinkedBlockingQueue<Boolean>()
        val threads = LinkedBlockingQueue<Thread>()
        // Preparing twice in a row is allowed. Each time gives a true answer and one PREPARING
        // update, and both answers arrive on the same thread.
        repeat(2) {
            runBlocking { terra.prepareExercise(ExerciseTypes.RUNNING, setOf(DataTypes.HEART_RATE)) { answers.add(it); threads.add(Thread.currentThread()) }.join() }
        }
        assertEquals(listOf(true, true), answers.toList())
        assertEquals(listOf(ExerciseState.PREPARING, ExerciseState.PREPARING), recorder.states.toList())
        assertEquals(1, threads.distinct().size)
    }

    @Test
    fun prepareWithGpsCallsBackFromTheLocationFix() {
        val answers = LinkedBlockingQueue<Boolean>()
        // With GPS asked for, the job is not joined, since the answers come from the location
        // availability fed next.
        terra.prepareExercise(ExerciseTypes.RUNNING, setOf(DataTypes.LOCATION), true) { answers.add(it) }
        // Feeds every LocationAvailability value after the first. Each gives one answer, and only
        // the last one fed gives true.
        LocationAvailability.values().drop(1).forEach { device.exerciseClient.feedLocationAvailability(it) }
        assertEquals(listOf(false, false, true), List(3) { answers.poll(5, TimeUnit.SECONDS) })
    }

    @Test
    fun prepareFailsWhenAnotherAppTracksOrTheTypeIsUnsupported() {
        val crashes = LinkedBlockingQueue<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Records any exception that escapes to a thread, to show that both failures below come
        // back only through the jobs.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
        device.otherAppExerciseInProgress = true
        assertTrue(failureOf(terra.prepareExercise(ExerciseTypes.RUNNING, running)) is TrackingServiceOnAnotherApp)
        device.otherAppExerciseInProgress = false
        // Removing SKIING from the device's types makes the capability check fail for that type.
        device.supportedExerciseTypes.remove(ExerciseType.SKIING)
        assertTrue(failureOf(terra.prepareExercise(ExerciseTypes.SKIING, running)) is CapabilityNotSupported)
        Thread.setDefaultUncaughtExceptionHandler(handler)
        assertTrue(crashes.isEmpty())
    }

    @Test(timeout = 20000)
    fun startExerciseFillsTheFlowsAndSendsTheModelToThePhone() {
        val phone = startRunning()
        // 90 s of clock time while ACTIVE gives dur 90 and a duration flow of 90.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(90))
        device.exerciseClient.feedMetrics(
            DataPoint(DataType.STEPS, Value.ofLong(1200)),
            DataPoint(DataType.HEART_RATE_BPM, Value.ofDouble(151.0)),
            DataPoint(DataType.TOTAL_CALORIES, Value.ofDouble(95.5))
        )
        // State updates carry no metrics, so this skips to the first message with STEPS; counts
        // arrive in D as doubles.
        val sent = phone.receiveUntil { it["d"].asJsonObject.has("STEPS") }
        assertEquals("RUNNING", sent["ex"].asString)
        val d = sent["d"].asJsonObject
        assertEquals(151.0, d["HEART_RATE_BPM"].asDouble, 0.0)
        assertEquals(1200.0, d["STEPS"].asDouble, 0.0)
        assertEquals(90L, d["dur"].asLong)
        // The steps flow may still hold 0, so this waits for the count; the other flows are read
        // only after it.
        assertEquals(1200L, awaitValue(terra.steps) { it != 0L })
        assertEquals(151.0, terra.heartRate.value, 0.0)
        assertEquals(95.5, terra.calories.value, 0.0)
        assertEquals(90L, terra.duration.value)
    }

    @Test(timeout = 20000)
    fun pauseResumeAndStopActOnTheRunningExercise() {
        val phone = startRunning()
        terra.pauseExercise()
        // Each call gives one state message, in call order.
        assertEquals(ExerciseState.USER_PAUSED.id, state(phone.receive()))
        terra.resumeExercise()
        assertEquals(ExerciseState.ACTIVE.id, state(phone.receive()))
        terra.stopExercise()
        assertEquals(ExerciseState.ENDED.id, state(phone.receive()))
    }

    @Test
    fun pauseResumeAndStopDoNothingWithoutARunningExercise() {
        // The client here sends an update on every state change, even with no exercise started, so
        // an empty recorder shows Terra made none of these calls.
        val recorder = StateRecorder().also { device.exerciseClient.setUpdateListener(it) }
        terra.pauseExercise()
        terra.resumeExercise()
        terra.stopExercise()
        assertTrue(recorder.states.isEmpty())
    }

    @Test
    fun startFailsUnpreparedWithoutGpsAndWhileRunning() {
        runBlocking { terra.prepareExercise(ExerciseTypes.RUNNING, setOf(DataTypes.STEPS)).join() }
        // After preparing with STEPS only, starting with the wider running set counts as not
        // prepared.
        assertTrue(failureOf(terra.startExercise(ExerciseTypes.RUNNING, running)) is ExerciseNotPrepared)
        runBlocking { terra.prepareExercise(ExerciseTypes.RUNNING, running).join() }
        // Without LOCATION among the device's types, a GPS start fails before reaching the client.
        device.supportedDataTypes.remove(DataType.LOCATION)
        assertTrue(failureOf(terra.startExercise(ExerciseTypes.RUNNING, running, shouldEnableGPS = true)) is GPSNotSupported)
        terra.startExercise(ExerciseTypes.RUNNING, running)
        device.exerciseClient.feedMetrics(DataPoint(DataType.STEPS, Value.ofLong(1)))
        // Seeing the fed step shows the start completed, so the next start meets a run in
        // progress.
        awaitValue(terra.steps) { it == 1L }
        assertTrue(failureOf(terra.startExercise(ExerciseTypes.RUNNING, running)) is ExerciseInProgress)
    }
}
