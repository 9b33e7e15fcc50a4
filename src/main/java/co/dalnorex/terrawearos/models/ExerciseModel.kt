/*
 * Bundles a non-null D with a nullable string as an immutable data class.
 */
package co.dalnorex.terrawearos.models

data class ExerciseModel(
    val d: D,
    val ex: String?
)
