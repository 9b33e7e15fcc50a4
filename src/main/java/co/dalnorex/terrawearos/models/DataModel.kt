/*
 * Holds a nullable string and a nullable double; data class equality compares both.
 */
package co.dalnorex.terrawearos.models

data class DataModel(
    val t: String?,
    val `val`: Double?
)
