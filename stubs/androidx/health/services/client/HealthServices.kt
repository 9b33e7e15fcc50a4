// Stand-in for the Health Services client library (androidx.health:health-services-client), which no
// reachable registry serves. Its client stands in for the watch's Health Services: one for each app,
// so that the app, a test and the example reach the same one. It keeps the exercise's state and clock
// and passes on the readings fed to it; it makes up no values.
package androidx.health.services.client

import android.content.Context
import androidx.health.services.client.data.DataType
import androidx.health.services.client.data.ExerciseType
import java.util.WeakHashMap

object HealthServices {
    private val clients = WeakHashMap<Context, HealthServicesClient>()

    /**
     * Gives one client per application here, unlike the library, which builds a new client on each
     * call.
     */
    @Synchronized
    fun getClient(context: Context): HealthServicesClient =
        clients.getOrPut(context.applicationContext) { HealthServicesClient() }
}

class HealthServicesClient internal constructor() {
    /** What the device supports: everything, unless a test narrows it. */
    val supportedExerciseTypes: MutableSet<ExerciseType> = ExerciseType.values().toMutableSet()
    val supportedDataTypes: MutableSet<DataType> = DataType.ALL.toMutableSet()
    /** Whether another app's exercise is running on the device; a test may set it. */
    @Volatile var otherAppExerciseInProgress = false
    val exerciseClient = ExerciseClient(this)
    val measureClient = MeasureClient(this)
}

/** Hands each event to the registered listener, or keeps it until one registers. */
internal class Delivery<L : Any> {
    private var listener: L? = null
    private val pending = ArrayList<(L) -> Unit>()

    @Synchronized
    fun register(newListener: L) {
        listener = newListener
        pending.forEach { it(newListener) }
        pending.clear()
    }

    @Synchronized
    fun clear(oldListener: L) {
        if (listener === oldListener) listener = null
    }

    @Synchronized
    fun send(event: (L) -> Unit) {
        val current = listener
        if (current != null) event(current) else pending.add(event)
    }
}
