/*
 * Carries two non-null strings, uid and res, as an immutable data class with value equality.
 */
package co.dalnorex.terrawearos.models

data class TerraAuthPayload(
    val uid: String,
    val res: String
)
