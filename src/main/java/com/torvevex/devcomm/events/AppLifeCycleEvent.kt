/*
 * Holds a single AppLifeCycleAction, foreground or background, as an immutable value.
 */
package com.torvevex.devcomm.events

data class AppLifeCycleEvent(
    val action: AppLifeCycleAction
)
