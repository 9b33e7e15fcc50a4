package co.dalnorex.terrawearos

import android.bluetooth.BluetoothSocket
import android.util.Log

import co.dalnorex.terrawearos.models.DataModel
import co.dalnorex.terrawearos.models.ExerciseModel
import co.dalnorex.terrawearos.models.TerraAuthPayload

import com.google.gson.Gson

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.nio.charset.StandardCharsets

class BluetoothSocketConnectionManager constructor(bluetoothSocket: BluetoothSocket, private val uniqueId: String) {
    /**
     * Creating the manager starts the reader thread at once, which sends the auth payload. A
     * writeData call that comes first may still send before it.
     */
    private val connectedThread: ConnectedThread = ConnectedThread(bluetoothSocket,uniqueId)
    private val gson = Gson()
    init {
        connectedThread.start()
    }

    fun writeData(payload: DataModel) {
        // Each payload is sent as raw UTF-8 JSON with no length prefix or delimiter, so the peer
        // must find message boundaries itself.
        val dataString = gson.toJson(payload);
        val dataByteArray = dataString.toByteArray(StandardCharsets.UTF_8)
        connectedThread.write(dataByteArray)
    }

    fun writeData(payload: ExerciseModel) {
        val dataString = gson.toJson(payload)
        val dataByteArray = dataString.toByteArray(StandardCharsets.UTF_8)
        connectedThread.write(dataByteArray)
        Log.i(TAG, "Data Send: ${payload.d}")
    }

    fun stopData() {
        connectedThread.cancel()
    }

    /**
     * Inner class so run() can reach the outer gson and TAG; it shares one output stream with
     * write(), which is called from other threads, so each write holds this thread's lock.
     */
    private inner class ConnectedThread(private val socket: BluetoothSocket, uniqueId: String) : Thread() {

        private val mmOutStream: OutputStream = socket.outputStream
        private val mmInStream: InputStream = socket.inputStream
        private val byteBuffer = ByteArray(128)

        // Sends the auth payload, then logs everything the peer sends back.
        override fun run() {
            try {
                Log.i(TAG, "CONNECTED")
                synchronized(this) {
                    mmOutStream.write((gson.toJson(TerraAuthPayload(uniqueId,"wearos"))).toByteArray(StandardCharsets.UTF_8))
                }
                // Loops until read throws, which is how cancel() ends this thread after closing
                // the socket.
                while (true) {
                    // Only the bytes of this read are logged.
                    val count = mmInStream.read(byteBuffer)
                    Log.i(TAG, byteBuffer.decodeToString(0, count))
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }

        /**
         * Failures are only logged; callers get no signal that the data was lost.
         */
        @Synchronized
        fun write(bytes: ByteArray) {
            try {
                mmOutStream.write(bytes)
            } catch (e: IOException) {
                Log.e(TAG, "Error occurred when sending data", e)
                return
            }
        }

        // Closes the socket, ending the connection.
        fun cancel() {
            try {
                socket.close()
            } catch (e: IOException) {
                Log.e(TAG, "Could not close the connect socket", e)
            }

        }
    }

    companion object {
        const val TAG = "BluetoothSocketConnectionManager"
    }
}
