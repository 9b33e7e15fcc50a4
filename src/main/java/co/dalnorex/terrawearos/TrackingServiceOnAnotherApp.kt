package co.dalnorex.terrawearos

/**
 * We throw this exception when we attempt to use the tracking service and it is already being used
 * in another app and can't be shared
 */
class TrackingServiceOnAnotherApp: Exception("Tracking Service already used in another app")
