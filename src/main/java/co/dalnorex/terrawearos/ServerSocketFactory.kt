package co.dalnorex.terrawearos

import android.bluetooth.BluetoothServerSocket
import java.util.UUID

/**
 * Each call opens a new RFCOMM listening socket, or gives null on a device without Bluetooth. A
 * client must connect with this same service UUID to reach it.
 */
internal class ServerSocketFactory(private val terra: Terra): () -> BluetoothServerSocket? {
    override fun invoke(): BluetoothServerSocket? {
        return terra.bluetoothAdapter?.listenUsingRfcommWithServiceRecord(
            "Terra",
            UUID.fromString("5e6de9de-94f6-4087-bbcc-c48b69879fbe")
        )
    }
}
