/*
 * Exception whose fixed message asks the caller to prepare the exercise first.
 */
package co.dalnorex.terrawearos

class ExerciseNotPrepared : Exception("Please prepare exercise first!")
