/*
 * Declares the bundle key under which an employee-of-the-month list is stored.
 */
@file:JvmName("EOMFragmentKt")

package com.torvevex.devcomm.view.fragment

const val BUNDLE_EXTRA_EOM = "eomModel"
