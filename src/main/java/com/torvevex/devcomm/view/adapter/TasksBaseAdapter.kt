/*
 * Lists tasks by their short name in a dropdown or list view that can be narrowed by typed text.
 * projectTasks keeps the full set, while suggestions holds what is currently shown, and every
 * count, item and row lookup reads suggestions. ListFilter builds a new matching list from
 * projectTasks, then swaps it into suggestions and notifies the view. Rows are reused through a
 * ViewHolder kept in each view's tag.
 */
package com.torvevex.devcomm.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable

import androidx.appcompat.widget.AppCompatTextView

import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.network.entity.model.TaskModel
import com.orhanobut.logger.Logger

class TasksBaseAdapter(
    val context: Context,
    var projectTasks: MutableList<TaskModel>
) : BaseAdapter(), Filterable {

    /**
     * Positions passed to getItem and getView index this list, so after filtering they no longer
     * line up with projectTasks.
     */
    var suggestions: ArrayList<TaskModel>

    init {
        // Starts as a copy, so replacing suggestions after filtering never changes projectTasks.
        suggestions = ArrayList(projectTasks)
    }

    override fun getCount(): Int = suggestions.size

    public override fun getItem(position: Int): TaskModel = suggestions[position]

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder: ViewHolder

        var view = convertView

        // A row is inflated only when no recycled view is passed in; the holder stored in the tag
        // lets later reuse skip findViewById.
        if (view == null) {
            val inflater = LayoutInflater.from(context)
            view = inflater.inflate(R.layout.adapter_project_name, parent, false)

            holder = ViewHolder()
            holder.projectTitle = view!!.findViewById(R.id.tvProjectTitle) as AppCompatTextView
            view!!.tag = holder
        } else {
            holder = view!!.tag as ViewHolder
        }

        // The row shows shortName, the same field the filter matches on.
        holder.projectTitle!!.text = getItem(position).shortName

        return view
    }

    class ViewHolder {
        lateinit var projectTitle: AppCompatTextView
    }

    override fun getFilter(): Filter {
        // Each call returns a new filter that has no state of its own; it reads projectTasks and
        // writes suggestions on this adapter.
        return ListFilter()
    }

    inner class ListFilter : Filter() {

        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // Built fresh on every filter pass. A null constraint leaves it empty, so nothing
            // is shown.
            val filtered = ArrayList<TaskModel>()

            if (constraint != null) {
                Logger.d(constraint)
                for (item in projectTasks) {
                    // Both sides are lowercased before a substring test, so "api" matches
                    // "MyAPIwork", and an empty constraint matches every task.
                    if (item.shortName.lowercase().contains(constraint.toString().lowercase())) {
                        filtered.add(item)
                    }
                }
            }

            val filterResults = FilterResults()
            filterResults.values = filtered
            filterResults.count = filtered.size

            return filterResults
        }

        override fun publishResults(charSequence: CharSequence?, results: FilterResults?) {
            @Suppress("UNCHECKED_CAST")
            suggestions = results!!.values as ArrayList<TaskModel>
            // Matches refresh the rows, while zero matches mark the data invalid instead.
            if (results?.count!! > 0) {
                notifyDataSetChanged()
            } else {
                notifyDataSetInvalidated()
            }

        }

    }

}
