/*
 * Declares an empty singleton object with no members.
 */
package com.torvevex.devcomm.utils

object CollectionUtil
