/*
 * Holds one free-form action string; no allowed values are defined or checked here.
 */
package com.torvevex.devcomm.events

data class AppSyncEvent(val action: String)
