/*
 * Defines one top-level constant holding an HTTPS base URL string.
 */
package co.dalnorex.terrawearos

const val BASE_URL = "https://api.wearables-hub.example/v2"
