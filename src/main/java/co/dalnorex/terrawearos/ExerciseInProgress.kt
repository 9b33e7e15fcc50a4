/*
 * Exception whose fixed message says an exercise is already in progress.
 */
package co.dalnorex.terrawearos

class ExerciseInProgress : Exception("Exercise already in progress")
