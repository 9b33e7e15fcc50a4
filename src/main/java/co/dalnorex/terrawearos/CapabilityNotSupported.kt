/*
 * Exception with a fixed message saying the device lacks this exercise capability.
 */
package co.dalnorex.terrawearos

class CapabilityNotSupported : Exception("This exercise capability is not supported on this device")
