/*
 * Exception carrying a fixed message that this device does not support GPS.
 */
package co.dalnorex.terrawearos

class GPSNotSupported : Exception("GPS not supported on this device")
