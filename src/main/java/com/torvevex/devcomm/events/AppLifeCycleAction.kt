/*
 * Lists the two states, foreground and background, that a lifecycle event reports.
 */
package com.torvevex.devcomm.events

enum class AppLifeCycleAction {
    FOREGROUND,
    BACKGROUND
}
