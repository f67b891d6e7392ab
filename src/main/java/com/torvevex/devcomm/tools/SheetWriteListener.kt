package com.torvevex.devcomm.tools

/**
 * result is untyped, so receivers must cast it themselves.
 */
interface SheetWriteListener {
    /**
     * This method will be invoked when the write operation is complete. If there was a problem,
     * the status parameter will return as false.
     */
    fun onSheetWrite(status: Boolean, result: Any?)
}
