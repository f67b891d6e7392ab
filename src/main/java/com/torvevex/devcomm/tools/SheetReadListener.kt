package com.torvevex.devcomm.tools

/**
 * values is untyped, so receivers must cast it themselves.
 */
interface SheetReadListener {
    /**
     * This method will be invoked when the read operation is complete. If there was a problem,
     * the status parameter will return as false.
     */
    fun onSheetRead(status: Boolean, values: Any?)
}
