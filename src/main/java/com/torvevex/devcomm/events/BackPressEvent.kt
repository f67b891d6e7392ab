/*
 * Has no data, and as a plain class two instances are equal only by identity.
 */
package com.torvevex.devcomm.events

class BackPressEvent
