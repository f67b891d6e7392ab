/*
 * Wraps one named, app-private SharedPreferences file with typed getters and setters. Getters
 * without a default call the overloaded get with a zero, false, null or empty default, so a stored
 * zero and a missing key look the same. Every write opens its own editor and finishes with apply,
 * which updates memory at once and saves to disk in the background.
 */
package com.torvevex.devcomm.data.preferences

import android.content.Context
import android.content.SharedPreferences

class SharedPrefManager(context: Context, prefName: String) {
  private val mSharedPreferences: SharedPreferences = context.getSharedPreferences(prefName,
      Context.MODE_PRIVATE)

  @Suppress("UNUSED")
  fun contains(key: String): Boolean = mSharedPreferences.contains(key)

  /**
   * Casting null to String? picks the String overload rather than leaving the call ambiguous.
   */
  fun getString(key: String): String? = get(key, null as String?)

  fun get(key: String, defValue: String?): String? = mSharedPreferences.getString(key, defValue)

  fun getStringSet(key: String): Set<String> = get(key, emptySet())

  /**
   * The platform getter may return null, which becomes an empty set so callers never receive null.
   */
  fun get(key: String, defValues: Set<String>): Set<String> =
      mSharedPreferences.getStringSet(key, defValues) ?: emptySet()

  fun getInt(key: String): Int = get(key, 0)

  fun get(key: String, defValue: Int): Int = mSharedPreferences.getInt(key, defValue)

  fun getLong(key: String): Long = get(key, 0L)

  fun get(key: String, defValue: Long): Long = mSharedPreferences.getLong(key, defValue)

  @Suppress("UNUSED")
  fun getFloat(key: String): Float= get(key, 0f)

  @Suppress("UNUSED")
  fun get(key: String, defValue: Float): Float = mSharedPreferences.getFloat(key, defValue)

  fun getBoolean(key: String): Boolean = get(key, false)

  fun get(key: String, defValue: Boolean): Boolean = mSharedPreferences.getBoolean(key, defValue)

  fun put(key: String, value: String?) = mSharedPreferences.edit().putString(key, value).apply()

  fun put(key: String, values: Set<String>?) = mSharedPreferences.edit().putStringSet(key,
      values).apply()

  fun put(key: String, value: Int) = mSharedPreferences.edit().putInt(key, value).apply()

  fun put(key: String, value: Long) = mSharedPreferences.edit().putLong(key, value).apply()

  @Suppress("UNUSED")
  fun put(key: String, value: Float) = mSharedPreferences.edit().putFloat(key, value).apply()

  fun put(key: String, value: Boolean) = mSharedPreferences.edit().putBoolean(key, value).apply()

  /**
   * Wipes every key in this preferences file at once.
   */
  fun clear() = mSharedPreferences.edit().clear().apply()

  fun remove(key: String) = mSharedPreferences.edit().remove(key).apply()
}
