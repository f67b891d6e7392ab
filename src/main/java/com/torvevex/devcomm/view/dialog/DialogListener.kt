/*
 * Reports a dialog's outcome as a single true or false value.
 */
package com.torvevex.devcomm.view.dialog

interface DialogListener {
    fun onClick(result: Boolean)
}
