/*
 * Immutable value pairing an optional data type name with an integer availability; data class
 * equality compares both fields.
 */
package co.dalnorex.terrawearos.models

data class AvailabilityModel(
    val dataType: String?,
    val availability: Int)
