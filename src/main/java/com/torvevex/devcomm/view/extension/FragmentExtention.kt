package com.torvevex.devcomm.view.extension

import android.os.Bundle

import androidx.fragment.app.Fragment

/**
 * Replaces any existing arguments with a fresh Bundle built by argsBuilder.
 */
fun <T : Fragment> T.withArgs(argsBuilder: Bundle.() -> Unit): T =
        this.apply {
            arguments= Bundle().apply(argsBuilder)
        }


/**
 * Extension function of [Fragment] to lazy load fragment arguments.
 *
 * Use it like so:
 *
 * ```
 * val arg1 by argument<String>(KEY_ARG1)
 * val arg2 by argument(KEY_ARG2, 0)
 * ```
 */
inline fun <reified T> Fragment.argument(key: String, default: T? = null): Lazy<T?> = lazy {
    // Read once on first access and then cached; a missing key or wrong type yields default.
    val value = arguments?.get(key)
    if (value is T) value else default
}
