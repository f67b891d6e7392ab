/*
 * Binds a list of Contact rows into employee cards for a RecyclerView and gives the fast scroller
 * a section letter per row. Each bind highlights the query in the name and shows either the photo
 * or a coloured initial. It sets a status strip from the app-user record looked up by the contact
 * id. For office location "2" it shows a zone badge coloured from the map passed to setZoneMap.
 * refresh swaps the whole list and redraws every row.
 */
package com.torvevex.devcomm.view.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.torvevex.devcomm.R
import com.torvevex.devcomm.constants.EmployeeConstant
import com.torvevex.devcomm.data.database.entity.Contact
import com.torvevex.devcomm.data.firestore.helper.AppUserDataManager
import com.torvevex.devcomm.data.network.entity.model.Zones
import com.torvevex.devcomm.tools.isDefaultImageUrl
import com.torvevex.devcomm.tools.setImageResource
import com.torvevex.devcomm.utils.TextUtil
import com.torvevex.devcomm.utils.view.getColorRes
import com.torvevex.devcomm.utils.view.setVisibility
import com.torvevex.devcomm.view.activity.CoreActivity
import com.torvevex.devcomm.view.activity.ProfileActivity
import com.futuremind.recyclerviewfastscroll.SectionTitleProvider
import java.util.Locale

class DepartmentEmployeesAdapter(private val context: Context, private var items: List<Contact> = mutableListOf(), private val query: String? = "") : RecyclerView.Adapter<EmployeeViewHolder>(), SectionTitleProvider {

    /**
     * Advances only on binds that fall back to an initial, so the colour follows bind order rather
     * than the contact, and a rebound row can get a different colour.
     */
    private var mRandomCounter: Int = 0
    private val rainbowColors: IntArray = context.resources.getIntArray(R.array.rainbow_colors)
    /**
     * Stays null until setZoneMap runs, and while it is null no zone badge is shown.
     */
    private var mZoneMap: Map<String, Zones>? = null
    private val mAppUserDataManager = AppUserDataManager.getInstance(context)

    /**
     * Only stores the map without notifying the adapter, so rows already bound keep their old
     * badge state until they are bound again.
     */
    fun setZoneMap(zoneMap: Map<String, Zones>) {
        mZoneMap = zoneMap
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EmployeeViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_employee, parent, false)
        return EmployeeViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: EmployeeViewHolder, position: Int) {
        val employee = items[position]
        holder.tvEmployeeName.text = TextUtil.getSearchSpannable(employee.fullName, query)
        holder.tvEmployeeDesignation.text = "${employee.userRole}"

        holder.imgEmployee.setImageResource(employee.image, true)
        if (employee.starred == 1) {
            holder.imgStarred.setVisibility(true)
        } else {
            holder.imgStarred.setVisibility(false)
        }

        // When the image URL is the default one, the photo view is hidden and a label holding the
        // first character of the full name takes its place.
        if (employee.image.isDefaultImageUrl()) {
            holder.imgEmployee.setVisibility(false)
            holder.imgEmployeeLbl.setVisibility(true)
            holder.imgEmployeeLbl.text = "${employee.fullName[0]}"
            // The modulo cycles the palette: with n colours, counter value n maps back to index 0
            // and reuses the first colour.
            ViewCompat.setBackgroundTintList(holder.imgEmployeeLbl, ColorStateList.valueOf(rainbowColors[mRandomCounter++ % rainbowColors.size]))
        } else {
            holder.imgEmployeeLbl.setVisibility(false)
            holder.imgEmployee.setVisibility(true)
            holder.imgEmployee.setImageResource(employee.image, true)
        }

        // Opens the profile with a shared-element transition on the photo view only when the
        // context is a CoreActivity; with any other context the click does nothing.
        holder.itemView.setOnClickListener {
            if (context is CoreActivity) {
                val p1 = Pair.create(holder.imgEmployee as View, "detail:header:image")
                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(context, p1)
                ProfileActivity.startActivity(context, employee.id, false, options)
            }
        }

        // The app user may be null, and both the status colour and the zone lookup receive that
        // nullable value; a null user or user location finds no zone.
        val temp = mAppUserDataManager.getAppUser(employee.id)
        val color = EmployeeConstant.getEmployeeActiveStatusColor(temp)
        holder.empStrip.setBackgroundColor(context.getColorRes(color))

        val isAssociate = employee.officeLocation == "2"
        val zone: Zones? = mZoneMap?.get(temp?.userLocation)

        // The badge is visible only for associates with a known zone, but the colour filter and
        // click dialog below are set whenever a zone is found.
        holder.imgCovidZone.setVisibility(isAssociate && zone != null)

        if (zone != null) {
            // Matches the zone name case-insensitively, and any value other than red or orange,
            // including unknown ones, shows green.
            val zoneLev = when (zone.zone.lowercase(Locale.getDefault())) {
                "red" -> R.color.red_500
                "orange" -> R.color.orange_500
                else -> R.color.green_500
            }
            holder.imgCovidZone.setColorFilter(context.getColorRes(zoneLev), PorterDuff.Mode.SRC_IN)
            holder.imgCovidZone.tag = temp

            holder.imgCovidZone.setOnClickListener {

                AlertDialog.Builder(context)
                        .setTitle(employee.fullName)
                        .setMessage("\n" +
                                "Location: "+zone.district+"\n" +
                                "COVID-19 Zone: "+zone.zone+"\n" +
                                "Last Updated: "+zone.lastUpdated)
                        .setPositiveButton("Ok", null).show()

            }
        }
    }

    /**
     * Takes the upper-cased first character of firstName, which is asserted non-null.
     */
    override fun getSectionTitle(position: Int): String {
        return "${items[position].firstName!![0]}".uppercase(Locale.getDefault())
    }

    /**
     * Replaces the list reference and redraws every row, while the highlighted query stays the one
     * given to the constructor.
     */
    fun refresh(contactsByDept: List<Contact>) {
       items = contactsByDept
       notifyDataSetChanged()
    }
}
