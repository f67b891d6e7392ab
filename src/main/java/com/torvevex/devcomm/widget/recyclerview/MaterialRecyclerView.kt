/*
 * Keeps an empty-state view or a progress view in step with the list. With no adapter or zero
 * items it shows the progress view while loading and the empty view otherwise. With items it hides
 * both. Every setter and every adapter change reruns checkIfEmpty.
 */
package com.torvevex.devcomm.widget.recyclerview

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class MaterialRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    // Backing state, written directly by checkIfEmpty() to avoid re-entering the setter
    private var loading: Boolean = false

    var isLoading: Boolean
        get() = loading
        /**
         * Renamed on the JVM because setLoading below would otherwise clash with this setter's
         * generated name.
         */
        @JvmName("assignLoading") set(value) {
            loading = value
            checkIfEmpty()
        }

    /**
     * Renamed because of the same clash with setEmptyView; assigning the property skips the
     * visibility refresh that setEmptyView does.
     */
    @set:JvmName("assignEmptyView")
    var emptyView: View? = null

    private var progressView: View? = null

    fun setEmptyView(emptyView: View?) {
        this.emptyView = emptyView
        checkIfEmpty()
    }

    fun setLoading(loading: Boolean) {
        isLoading = loading
    }

    fun setProgressView(progressView: View?) {
        this.progressView = progressView
        checkIfEmpty()
    }

    private val observer = object : RecyclerView.AdapterDataObserver() {
        // Only full onChanged notifications refresh the views; the item-range callbacks are not
        // overridden here.
        override fun onChanged() {
            super.onChanged()
            checkIfEmpty()
        }
    }

    private fun checkIfEmpty() {
        val isEmptyData = (adapter != null && adapter?.itemCount != 0).not()

        if (isEmptyData) {
            if (isLoading) {
                emptyView?.visibility = View.GONE
                progressView?.visibility = View.VISIBLE
            } else {
                emptyView?.visibility = View.VISIBLE
                progressView?.visibility = View.GONE
            }
        } else {
            // Having data ends loading, so a later empty adapter shows the empty view, not
            // progress, until loading is set again.
            loading = false
            emptyView?.visibility = View.GONE
            progressView?.visibility = View.GONE
        }
    }

    override fun setAdapter(adapter: Adapter<*>?) {
        getAdapter()?.unregisterAdapterDataObserver(observer)
        super.setAdapter(adapter)
        adapter?.registerAdapterDataObserver(observer)
        checkIfEmpty()
    }
}
