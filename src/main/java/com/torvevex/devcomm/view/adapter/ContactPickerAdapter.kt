/*
 * Shows a tappable list of contacts, each row with the name, "department | role" and either a
 * photo or a first-letter badge on a cycling color, plus a checkbox. Two lists cooperate: items is
 * what the RecyclerView displays, while mContactModelList is the full copy that refresh replaces,
 * remove edits and the filter searches. Tapping a row toggles that contact in mContactMap, keyed
 * by id, and a full redraw updates every checkbox from the map. The filter snapshots
 * mContactModelList under its lock, matches off the UI thread and then overwrites items in
 * publishResults.
 */
package com.torvevex.devcomm.view.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.database.entity.Contact
import com.torvevex.devcomm.tools.isDefaultImageUrl
import com.torvevex.devcomm.tools.setImageResource
import com.torvevex.devcomm.utils.view.setVisibility

import java.util.Locale

class ContactPickerAdapter(
    val context: Context,
    val items: MutableList<Contact>
): RecyclerView.Adapter<ContactPickerViewHolder>(), Filterable {

    /**
     * Advanced on each bind of a row without a photo, so the badge color depends on bind order,
     * not on the contact. For example, with a 7-color array the 9th such bind uses index 8 % 7 =
     * 1.
     */
    private var mRandomCounter = 0

    /**
     * The selection, keyed by contact id. Neither refresh nor the filter clears it, so selections
     * stay across searches and list reloads.
     */
    var mContactMap: MutableMap<Long, Contact>
    /**
     * Full, unfiltered copy taken at construction. Because items is the caller's own list, refresh
     * and publishResults change that list in place.
     */
    val mContactModelList: MutableList<Contact> = ArrayList(items)

    private val rainbowColors: IntArray
    init {
        mContactMap = hashMapOf()
        rainbowColors = context.resources.getIntArray(R.array.rainbow_colors)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactPickerViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_contact_picker, parent, false)
        return ContactPickerViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Edits only the full list under its lock, so the displayed rows change on the next filter
     * run. If several contacts share the id, the last match is removed.
     */
    fun remove(id: Long) {
        synchronized(mContactModelList) {
            var removedIndex = -1
            for (i in 0 until mContactModelList.size) {
                val contact = mContactModelList[i]
                if (contact.id == id) {
                    removedIndex = i
                }
            }

            if(removedIndex != -1) {
                mContactModelList.removeAt(removedIndex)
            }
        }
    }

    /**
     * Replaces both lists with objects, which drops any active filter result but keeps
     * mContactMap.
     */
    fun refresh(objects: List<Contact>) {
        items.clear()
        items.addAll(objects)
        synchronized(mContactModelList) {
            mContactModelList.clear()
            mContactModelList.addAll(objects)
        }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ContactPickerViewHolder, position: Int) {
        val item = items[position]
        holder.tvEmployeeName.text = item.fullName
        holder.tvEmployeeDesignation.text = "${item.department} | ${item.userRole}"

        if(item.image.isDefaultImageUrl()) {
            holder.imgEmployee.setVisibility(false)
            holder.imgEmployeeLbl.setVisibility(true)
            // The badge shows the first character of fullName, so the name must be non-empty.
            holder.imgEmployeeLbl.text = item.fullName[0].toString()

            // cycle through the rainbow colors for the background
            val randomColor = rainbowColors[mRandomCounter++ % rainbowColors.size]
            val stateList = ColorStateList.valueOf(randomColor)
            ViewCompat.setBackgroundTintList(holder.imgEmployeeLbl, stateList)
        }
        else {
            holder.imgEmployeeLbl.setVisibility(false)
            holder.imgEmployee.setVisibility(true)
            holder.imgEmployee.setImageResource(item.image, true)
        }

        // The tag carries the bound contact, so the click handler reads whatever contact the
        // recycled view currently shows rather than a captured position.
        holder.itemView.tag = item
        holder.itemView.setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                val contact = p0?.tag as Contact
                // Toggles the contact: a second tap on the same contact removes it from the
                // selection.
                if(mContactMap.containsKey(contact.id)) {
                    mContactMap.remove(contact.id)
                }
                else {
                    mContactMap[contact.id] = contact
                }

                // Redraws all rows so the checkbox set below reflects the new selection.
                notifyDataSetChanged()
            }
        })

        // Set on every bind because recycled views keep the previous row's icon.
        if(mContactMap.containsKey(item.id)) {
            holder.imgContactCB.setImageResource(R.drawable.ic_check_box_black_24dp)
        }
        else {
            holder.imgContactCB.setImageResource(R.drawable.ic_check_box_outline_blank_black_24dp)
        }
    }

    override fun getFilter(): Filter {
        return object: Filter() {
            /**
             * Runs on a worker thread. A contact matches when the lower-cased query is a substring
             * of its lower-cased fullName, designation or department. An empty query keeps every
             * contact.
             */
            override fun performFiltering(p0: CharSequence): FilterResults {
                // put query string in lower case
                val queryText = p0.toString().lowercase(Locale.getDefault())

                // Copies the list under the same lock used by remove and refresh, so the loop
                // never sees the list change mid-iteration.
                val contactsSnapshot = synchronized(mContactModelList) { ArrayList(mContactModelList) }
                val newFilteredList = ArrayList<Contact>()
                if (queryText.isEmpty()) {
                    newFilteredList.addAll(contactsSnapshot)
                }
                else {
                    // loop through contacts & save filtered contacts to
                    // the new filtered list
                    for(contact in contactsSnapshot) {
                        if(contact.fullName.lowercase(Locale.getDefault()).contains(queryText) ||
                            contact.designation.lowercase(Locale.getDefault()).contains(queryText) ||
                            contact.department!!.lowercase(Locale.getDefault()).contains(queryText)) {
                            newFilteredList.add(contact)
                        }
                    }
                }

                // put the filtered list into filter results
                val filterResults = FilterResults()
                filterResults.values = newFilteredList
                return filterResults
            }

            /**
             * Runs on the UI thread and replaces the displayed rows with the filter result.
             */
            override fun publishResults(p0: CharSequence, p1: FilterResults) {
                items.clear()
                items.addAll(p1.values as Collection<Contact>)
                notifyDataSetChanged()
            }

        }
    }
}
