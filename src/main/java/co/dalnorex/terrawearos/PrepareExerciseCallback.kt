/*
 * Serves as a no-op callback that ignores each reported Boolean.
 */
package co.dalnorex.terrawearos

object PrepareExerciseCallback : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {}
}
