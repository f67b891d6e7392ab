/*
 * Immutable, serializable record of a time zone string, a format and a display name, and equality
 * compares all three.
 */
package com.torvevex.devcomm.model

import java.io.Serializable

data class TimeZoneModel(val timeZone: String, val format: String, val displayName: String) : Serializable
