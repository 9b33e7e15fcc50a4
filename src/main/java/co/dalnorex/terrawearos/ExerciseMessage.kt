/*
 * Wraps Health Services exercise updates, lap summaries and location availability changes in one
 * message type.
 */
package co.dalnorex.terrawearos

import androidx.health.services.client.data.ExerciseLapSummary
import androidx.health.services.client.data.ExerciseUpdate
import androidx.health.services.client.data.LocationAvailability

/**
 * Sealed, so a when over its three subclasses needs no else branch.
 */
sealed class ExerciseMessage {
    class ExerciseUpdateMessage(val exerciseUpdate: ExerciseUpdate) : ExerciseMessage()
    class LapSummaryMessage(val lapSummary: ExerciseLapSummary) : ExerciseMessage()
    class LocationAvailabilityMessage(val locationAvailability: LocationAvailability) : ExerciseMessage()
}
