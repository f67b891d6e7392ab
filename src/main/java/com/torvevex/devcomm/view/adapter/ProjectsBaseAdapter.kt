/*
 * Supplies project names for a list or dropdown and filters them by a case-insensitive substring.
 * The projects field keeps the full list, and suggestions holds the rows on show, which getCount,
 * getItem and getView all read. The filter builds matches from the full list, and publishResults
 * replaces suggestions with them before refreshing the views.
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
import com.torvevex.devcomm.data.database.entity.Project
import com.orhanobut.logger.Logger

class ProjectsBaseAdapter(
    private val context: Context,
    projects: List<Project>
) : BaseAdapter(), Filterable {

    private var projects: List<Project> = projects
    /**
     * Starts as a copy of every project, so all of them show before any filter runs.
     */
    private val suggestions: ArrayList<Project> = ArrayList(this.projects)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val holder: ViewHolder
        // A new row is inflated only when there is no recycled view; its holder is kept in the tag
        // so that later binds skip findViewById.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(
                R.layout.adapter_project_name, parent, false
            )
            holder = ViewHolder()
            holder.projectTitle = view.findViewById(R.id.tvProjectTitle)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }

        holder.projectTitle.text = getItem(position).name

        return view
    }

    override fun getItem(position: Int): Project {
        return suggestions[position]
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getCount(): Int {
        return suggestions.size
    }

    override fun getFilter(): Filter {
        // Each call returns a new filter, and all of them share this adapter's two lists.
        return ListFilter()
    }

    inner class ListFilter : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val list = ArrayList<Project>()
            // A null constraint leaves the list empty, so publishing it clears every suggestion.
            if (constraint != null) {

                Logger.d(constraint)
                for (item in projects) {
                    // Both sides are lowercased, so the constraint "app" matches the name "MyApp".
                    if (item.name?.lowercase()!!
                            .contains(constraint.toString().lowercase())
                    ) {
                        list.add(item)
                    }
                }
            }

            val filterResults = FilterResults()
            filterResults.values = list
            filterResults.count = list.size
            return filterResults
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // The matches replace the contents of the same list object, so getItem reads the new
            // rows once the views are refreshed.
            suggestions.clear()
            suggestions.addAll(results?.values as ArrayList<Project>)
            notifyDataSetChanged()
        }
    }

    class ViewHolder {
        lateinit var projectTitle: AppCompatTextView
    }

}
