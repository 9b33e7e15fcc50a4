package co.dalnorex.terrawearos

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothServerSocket
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.health.services.client.data.DataTypeAvailability
import co.dalnorex.terrawearos.enums.DataTypes
import co.dalnorex.terrawearos.enums.ExerciseTypes
import co.dalnorex.terrawearos.enums.StreamDataTypes
import co.dalnorex.terrawearos.models.AvailabilityModel
import co.dalnorex.terrawearos.models.DataModel
import java.io.IOException
import java.util.concurrent.Executors
import kotlin.LazyThreadSafetyMode
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class Terra(private val context: Context, streamDataSet: Set<StreamDataTypes>): CoroutineScope {

    /**
     * All coroutines started here share one single-thread executor. The supervisor parent lets one
     * coroutine fail without cancelling the others.
     */
    override val coroutineContext: CoroutineContext =
        SupervisorJob() + Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    var bluetoothSocketConnectionManager: BluetoothSocketConnectionManager? = null
    @SuppressLint("HardwareIds")
    private val uniqueId: String = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    /**
     * The availability starts with no data type and UNKNOWN, stored as an ordinal.
     */
    internal val dataAvailabilities: MutableStateFlow<AvailabilityModel> = MutableStateFlow(AvailabilityModel(null, DataTypeAvailability.UNKNOWN.ordinal))
    val availability: StateFlow<AvailabilityModel> = dataAvailabilities
    internal val stepsValue: MutableStateFlow<Long> = MutableStateFlow(0L)
    val steps: StateFlow<Long> = stepsValue
    internal val heartRateValue: MutableStateFlow<Double> = MutableStateFlow(0.0)
    val heartRate: StateFlow<Double> = heartRateValue
    internal val caloriesValue: MutableStateFlow<Double> = MutableStateFlow(0.0)
    val calories: StateFlow<Double> = caloriesValue
    internal val durationValue: MutableStateFlow<Long> = MutableStateFlow(0L)
    val duration: StateFlow<Long> = durationValue
    internal val dataPoints: MutableStateFlow<DataModel> = MutableStateFlow(DataModel(null, null))
    val dataPoint: StateFlow<DataModel> = dataPoints
    private val healthServiceManager: HealthServiceManager = HealthServiceManager(context, streamDataSet)
    internal var bluetoothAdapter: BluetoothAdapter? = null
    private var acceptThread: AcceptThread? = null

    private var permissionsGranted = false

    init{
        val resultCodes = intArrayOf(
            ContextCompat.checkSelfPermission(context,  Manifest.permission.ACTIVITY_RECOGNITION),
            ContextCompat.checkSelfPermission(context,  Manifest.permission.ACCESS_FINE_LOCATION),
            ContextCompat.checkSelfPermission(context,  Manifest.permission.BODY_SENSORS),
            ContextCompat.checkSelfPermission(context,  Manifest.permission.INTERNET),
            ContextCompat.checkSelfPermission(context,  Manifest.permission.BLUETOOTH)
        )
        // Any single denied permission triggers a request for all five together.
        if(!resultCodes.contentEquals(intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))) {
            val permissions = arrayOf(
                Manifest.permission.ACTIVITY_RECOGNITION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BODY_SENSORS,
                Manifest.permission.INTERNET,
                Manifest.permission.BLUETOOTH
            )
            // Only an Activity can ask the user. Any other Context leaves the request to the app.
            if (context is Activity) {
                ActivityCompat.requestPermissions(context, permissions, TERRA_PERMISSION_REQUEST)
            }
        }
        // This lambda is built and then dropped, never registered with the activity, so
        // permissionsGranted stays false here.
        ActivityCompat.OnRequestPermissionsResultCallback { requestCode, _, grantResults ->
            when (requestCode) {
                TERRA_PERMISSION_REQUEST -> {
                    // Four entries against the five permissions requested, so contentEquals only
                    // matches a four-item result.
                    val user = intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED)
                    if (grantResults.contentEquals(user)){
                        permissionsGranted = true
                    }
                }
            }
        }
        if (!context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
            Log.e(TAG, "Bluetooth not supported on this device")
        }
        // Without the Bluetooth feature there is no adapter, and this stays null.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
    }

    /**
     * Function: prepareExercise
     *
     * Prepares the exercise for execution.
     *
     * @param type Type of the exercise to prepare.
     * @param dataTypes Types of data to be tracked during the exercise.
     * @param shouldEnableGPS Flag indicating whether GPS should be enabled for the exercise.
     * @param callback Callback function to be called when exercise preparation is completed.
     * @return Job representing the coroutine for exercise preparation.
     * @throws TrackingServiceOnAnotherApp if the exercise is being tracked by another app.
     * @throws CapabilityNotSupported if the specified exercise type is not supported.
     */
    @ExperimentalCoroutinesApi
    fun prepareExercise(
        type: ExerciseTypes,
        dataTypes: Set<DataTypes>,
        shouldEnableGPS: Boolean = false,
        callback: (Boolean) -> Unit = PrepareExerciseCallback
    ): Job {

        return async {
            // An exercise already running in this app is ended first, so preparing always starts
            // from a clean state.
            if (healthServiceManager.isExerciseInProgress()) {
                healthServiceManager.endExercise()
            }

            // The other-app check comes after ending our own exercise, so our own session is not
            // reported as another app's.
            if (healthServiceManager.isTrackingExerciseInAnotherApp()) {
                throw TrackingServiceOnAnotherApp()
            }

            if (!healthServiceManager.hasExerciseCapability(type)) {
                throw CapabilityNotSupported()
            }

            // The sensors are warmed up only for heart rate or location. Other data types skip
            // preparation.
            if (dataTypes.contains(DataTypes.HEART_RATE) || dataTypes.contains(DataTypes.LOCATION)) {
                healthServiceManager.prepareExercise(type)
            }

            if(shouldEnableGPS) {
                // With GPS, the callback is left to the collector, and this coroutine stays
                // suspended on the flow. Without GPS, success is reported at once.
                healthServiceManager.exerciseUpdateFlow().collect(
                    PrepareExerciseCollector(callback)
                )
            }else{
                callback(true)
            }
        }
    }

    /**
     * Function: startExercise
     *
     * Starts the exercise with the specified parameters.
     *
     * @param type Type of the exercise to start.
     * @param dataTypes Types of data to be tracked during the exercise.
     * @param shouldEnableGPS Flag indicating whether GPS should be enabled for the exercise.
     * @param shouldEnableAutoPauseAndResume Flag indicating whether auto pause and resume should be enabled for the exercise.
     * @return Job representing the coroutine for starting the exercise.
     * @throws ExerciseNotPrepared if the sensors are not warmed up for the exercise.
     */
    @ExperimentalCoroutinesApi
    fun startExercise(
        type: ExerciseTypes,
        dataTypes: Set<DataTypes>,
        shouldEnableGPS: Boolean = false,
        shouldEnableAutoPauseAndResume: Boolean = false
    ): Job {
        return async {
            // startExercise needs a prior prepareExercise that warmed the sensors. Otherwise the
            // returned Job fails with ExerciseNotPrepared.
            if (!healthServiceManager.getSensorsWarmedUp()) {
                throw ExerciseNotPrepared()
            }
            healthServiceManager.startExercise(
                type,
                dataTypes,
                shouldEnableGPS,
                shouldEnableAutoPauseAndResume
            )
            // This collect does not return while updates keep arriving. It holds the Job open and
            // feeds the state flows through StartExerciseCollector.
            healthServiceManager.exerciseUpdateFlow().collect(
                StartExerciseCollector(this@Terra)
            )
        }

    }

    /**
     * Function: pauseExercise
     *
     * Pauses the ongoing exercise if it is in progress.
     */
    fun pauseExercise() {
        if (healthServiceManager.isExerciseInProgress()) {
            healthServiceManager.pauseExercise()
        }
    }

    /**
     * Function: stopExercise
     *
     * Stops the ongoing exercise if it is in progress.
     */
    fun stopExercise() {
        if (healthServiceManager.isExerciseInProgress()) {
            healthServiceManager.endExercise()
        }
    }

    /**
     * Function: resumeExercise
     *
     * Resumes the paused exercise if it is in progress.
     */
    fun resumeExercise() {
        if (healthServiceManager.isExerciseInProgress()) {
            healthServiceManager.resumeExercise()
        }
    }

    /**
     * Function: startStream
     *
     * Starts the data stream for sensor data tracking.
     *
     * @return Job representing the coroutine for starting the data stream.
     */
    @ExperimentalCoroutinesApi
    fun startStream(): Job {
        return async {
            // Without every capability the stream Job finishes at once and emits nothing.
            if (healthServiceManager.hasAllCapabilities()) {
                healthServiceManager.dataTypeFlow().collect(
                    StartStreamCollector(this@Terra)
                )
            }
        }
    }

    /**
     * Function: stopStream
     *
     * Stops the data stream for sensor data tracking.
     */
    fun stopStream() {
        // This only stops data on the Bluetooth connection, and does nothing if none has been
        // accepted yet. The collector started by startStream keeps running.
        bluetoothSocketConnectionManager?.stopData()
    }

    /**
     * Function: startBluetoothDiscovery
     *
     * Makes the device discoverable over Bluetooth and starts listening for an incoming connection.
     *
     * @param callback Callback function to be called with whether a connection was accepted.
     */
    fun startBluetoothDiscovery(callback: (Boolean) -> Unit) {
        val discoverableIntent: Intent = Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE).apply {
            // The device is asked to stay discoverable for 180 seconds. The accept thread starts
            // at once, without waiting for the user's answer.
            putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 180)
        }
        context.startActivity(discoverableIntent)
        // A new call cancels the earlier thread before replacing the reference.
        acceptThread?.cancel()
        acceptThread = AcceptThread(callback)
        acceptThread!!.start()
    }

    /**
     * Function: stopBluetoothDiscovery
     *
     * Stops the Bluetooth discovery process.
     */
    fun stopBluetoothDiscovery() {
        acceptThread?.cancel()
    }

    /**
     * Class: AcceptThread
     *
     * Represents a thread that accepts incoming Bluetooth connections.
     *
     * @property callback Callback function to be called when a connection is accepted.
     */
    inner class AcceptThread(private val callback: (Boolean) -> Unit) : Thread() {

        /**
         * run() and cancel() run on different threads, so the socket is created once under a lock.
         * If cancel() runs first it creates the socket just to close it, and it may also request
         * the permission.
         */
        private val mmServerSocket: BluetoothServerSocket? by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            if (ActivityCompat.checkSelfPermission(
                    context,
                    Manifest.permission.BLUETOOTH_CONNECT
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                if (context is Activity) {
                    ActivityCompat.requestPermissions(
                        context,
                        arrayOf<String>(Manifest.permission.BLUETOOTH_CONNECT),
                        TERRA_PERMISSION_REQUEST
                    )
                }
                // Without BLUETOOTH_CONNECT there is no server socket, so run() accepts nothing
                // and calls back false.
                null
            } else {
                ServerSocketFactory(this@Terra)()
            }
        }

        override fun run() {
            var socket: BluetoothSocket? = null
            try {
                // accept() blocks this thread until a client connects or the server socket is
                // closed. A close from cancel() ends the wait with an IOException, which reports
                // false.
                socket = mmServerSocket?.accept()
            } catch (e: IOException) {
                Log.e(TAG, "Socket's accept() method failed", e)
                callback(false)
                return
            }

            // A null socket (no permission or no adapter) calls back false.
            socket?.also {
                bluetoothSocketConnectionManager = BluetoothSocketConnectionManager(it, uniqueId)
                callback(true)
                // Only one connection is accepted. The server socket is closed once a client is
                // handed to the manager.
                mmServerSocket?.close()
            } ?: callback(false)
        }

        /**
         * Function: cancel
         *
         * Closes the server socket.
         */
        fun cancel() {
            try {
                mmServerSocket?.close()
            } catch (e: IOException) {
                Log.e(TAG, "Could not close the connect socket", e)
            }
        }
    }

    companion object {
        /**
         * This one request code is shared by the startup request and the BLUETOOTH_CONNECT
         * request.
         */
        const val TERRA_PERMISSION_REQUEST = 8888
        const val TAG = "Terra"
    }
}
