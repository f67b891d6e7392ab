package com.torvevex.devcomm.view.activity

/**
 * Bundle key for the profile id; writer and reader must share this string.
 */
const val BUNDLE_KEY_PROFILE_ID = "id"
