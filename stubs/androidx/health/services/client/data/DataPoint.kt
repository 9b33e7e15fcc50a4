// Stand-in for the Health Services client library (androidx.health:health-services-client), which no
// reachable registry serves: one reading of a data type, as the device measured it.
package androidx.health.services.client.data

class DataPoint(val dataType: DataType, val value: Value)

/** A reading's value: a whole number, a decimal, or an array such as latitude, longitude, altitude. */
class Value private constructor(private val number: Number?, private val doubleArray: DoubleArray?) {
    val isLong: Boolean get() = number is Long
    val isDouble: Boolean get() = number is Double
    val isDoubleArray: Boolean get() = doubleArray != null

    /**
     * On a double this truncates here, unlike the library, which throws.
     */
    fun asLong(): Long = number!!.toLong()
    fun asDouble(): Double = number!!.toDouble()
    fun asDoubleArray(): DoubleArray = doubleArray!!

    companion object {
        fun ofLong(value: Long) = Value(value, null)
        fun ofDouble(value: Double) = Value(value, null)
        fun ofDoubleArray(vararg values: Double) = Value(null, values)
    }
}
