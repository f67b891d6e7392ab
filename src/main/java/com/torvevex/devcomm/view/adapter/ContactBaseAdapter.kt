/*
 * Backs a searchable list of contact cards. getView binds contacts from the filtered suggestions
 * list, and ListFilter rebuilds that list from the full contacts list with a case-insensitive name
 * match. The filter also stores the trimmed query in mQuery, which getView passes to
 * TextUtil.getSearchSpannable for the name text. Until a filter runs, suggestions is a copy of
 * contacts, so every contact shows. After a blank query the list is empty. Contacts that only have
 * the default image get an initial letter tinted from a cycling color array.
 */
package com.torvevex.devcomm.view.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.ViewCompat

import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.database.entity.Contact
import com.torvevex.devcomm.tools.isDefaultImageUrl
import com.torvevex.devcomm.tools.setImageResource
import com.torvevex.devcomm.utils.TextUtil
import com.torvevex.devcomm.utils.view.setVisibility

class ContactBaseAdapter(val context: Context,
                         var contacts: MutableList<Contact>)
    : BaseAdapter(), Filterable {

    /**
     * Counts placeholder avatars bound so far. It grows on every such bind, rebinds of recycled
     * rows included, so a contact's tint follows bind order rather than the contact itself.
     */
    private var mRandomCounter: Int = 0
    /**
     * This is a copy of contacts, not the same list: the filter replaces suggestions while
     * contacts stays the full source.
     */
    private var suggestions: MutableList<Contact> = ArrayList<Contact>(contacts)
    private val rainbowColors: IntArray = context.resources.getIntArray(R.array.rainbow_colors)
    private var mQuery: String? = ""


    override fun getView(position: Int, viewParam: View?, parent: ViewGroup?): View =
        with(viewParam ?: LayoutInflater.from(context)
            .inflate(R.layout.content_employee_card, parent, false)) {

            // A freshly inflated card gets a new holder stored in its tag. A recycled card reuses
            // the holder already in its tag, so the child lookups run once per card.
            val holder = if (viewParam == null) ViewHolder(this).also { this.tag = it }
                else this.tag as ViewHolder

            val model: Contact = getItem(position)

            // Both views are hidden on every bind, so a recycled card never keeps them visible.
            holder.imgStarred.setVisibility(false)
            holder.empStrip.setVisibility(false)

            holder.tvEmployeeName.text = TextUtil.getSearchSpannable(model.fullName, mQuery)
            holder.tvEmployeeDesignation.text = model.designation.toString()

            if (model.image.isDefaultImageUrl()) {
                holder.imgEmployee.setVisibility(false)
                holder.imgEmployeeLbl.setVisibility(true)
                holder.imgEmployeeLbl.text = model.fullName[0].toString()

                // Cycle through the rainbow colors for placeholder avatars
                val color = rainbowColors[mRandomCounter++ % rainbowColors.size]
                // The counter wraps by modulo. With 7 colors, the 8th placeholder bound uses index
                // 7 % 7 = 0, the first color again.
                ViewCompat.setBackgroundTintList(holder.imgEmployeeLbl,
                    ColorStateList.valueOf(color))
            } else {
                holder.imgEmployeeLbl.setVisibility(false)
                holder.imgEmployee.setVisibility(true)

                holder.imgEmployee.setImageResource(model.image, true)
            }


            this
        }

    /**
     * Positions index suggestions, not contacts, so getItem and getCount both follow the last
     * published filter result.
     */
    override fun getItem(position: Int): Contact = suggestions[position]

    override fun getItemId(position: Int): Long = 0L

    override fun getCount(): Int = suggestions.size

    override fun getFilter(): Filter = ListFilter()


    inner class ListFilter : Filter() {

        // An empty, null or blank query yields an empty list, not all contacts. For example, " ann
        // " trims to "ann" and matches "Joanna Smith" because both sides are lowercased.
        override fun performFiltering(charSequence: CharSequence?): FilterResults {
            val filteredList = ArrayList<Contact>()

            mQuery = charSequence?.toString()?.trim()
            mQuery?.let {
                if (it.isNotBlank()) {
                    for (contact in contacts) {
                        if (contact.fullName.lowercase()
                                .contains(it.lowercase())
                        ) {
                            filteredList.add(contact)
                        }
                    }
                }
            }

            return FilterResults().apply {
                values = filteredList
                count = filteredList.size
            }
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // FilterResults.values is untyped, so it is cast back to the ArrayList built in
            // performFiltering.
            suggestions = results?.values as ArrayList<Contact>
            notifyDataSetChanged()
        }
    }

    /**
     * Caches the card's child views so getView avoids repeated lookups.
     */
    class ViewHolder(itemView: View) {
        val tvEmployeeName: AppCompatTextView = itemView.findViewById(R.id.tvEmployeeName)
        val tvEmployeeDesignation: AppCompatTextView = itemView.findViewById(R.id.tvEmployeeDesignation)
        val imgEmployee: AppCompatImageView = itemView.findViewById(R.id.imgEmployee)
        val imgStarred: AppCompatImageView = itemView.findViewById(R.id.imgStarred)
        val imgEmployeeLbl: AppCompatTextView = itemView.findViewById(R.id.imgEmployeeLbl)
        val empStrip: View = itemView.findViewById(R.id.empStrip)

    }

}
