/*
 * Shows each search query as a chip with a close icon. Closing a chip first reports that query to
 * the optional remove listener, then deletes it from the list passed in and refreshes every chip.
 * Because the caller's list is changed in place, the caller sees each removal too.
 */
package com.torvevex.devcomm.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torvevex.devcomm.R
import com.torvevex.devcomm.listener.ResultListener

class SearchQueryChipAdapter(
    val context: Context,
    private val queries: MutableList<String>
) :
    RecyclerView.Adapter<ChipViewHolder>() {

    var mQueryRemoveListener: ResultListener<String>? = null
        private set

    fun setMQueryRemoveListener(listener: ResultListener<String>?) {
        mQueryRemoveListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChipViewHolder {
        val view = LayoutInflater.from(context).inflate(
            R.layout.adapter_search_chips, parent, false
        )
        return ChipViewHolder(view)
    }

    override fun getItemCount(): Int = queries.size

    override fun onBindViewHolder(holder: ChipViewHolder, position: Int) {
        holder.chipQuery.text = queries[position]
        // The tag keeps the chip's position, which the close handler reads to choose the entry to
        // remove.
        holder.chipQuery.tag = position
        holder.chipQuery.setOnCloseIconClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The listener runs before removal, so the query it gets is still in the list.
                mQueryRemoveListener?.onResult(queries[position])

                val index = v.tag as Int
                queries.removeAt(index)
                // A full refresh rebinds every chip, so their tags match the new positions;
                // removing index 1 of [a, b, c] leaves c tagged 1.
                notifyDataSetChanged()
            }
        })
    }
}
