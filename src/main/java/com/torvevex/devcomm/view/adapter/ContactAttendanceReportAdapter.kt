/*
 * Shows employees of office "2" in a RecyclerView with each one's attendance code. An admin or the
 * employee themselves can change that code in a spreadsheet cell. The full roster lives in
 * mAllMemberList and the rows on screen in mMemberList. The text filter copies from the first into
 * the second, while filterByAttendance only narrows the first, so the text filter must run
 * afterwards for the screen to change. Badges are looked up by full name in attendanceMap, and
 * writes find their cell by full name in mRawAttendanceMap, so the caller must set both first.
 */
package com.torvevex.devcomm.view.adapter

import android.app.Activity
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.PopupMenu
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.torvevex.devcomm.R
import com.torvevex.devcomm.constants.AppConstants
import com.torvevex.devcomm.constants.Attendance
import com.torvevex.devcomm.data.database.RepositoryFactory
import com.torvevex.devcomm.data.database.entity.Contact
import com.torvevex.devcomm.data.database.entity.MeetingMember
import com.torvevex.devcomm.data.preferences.AttendanceHelper
import com.torvevex.devcomm.data.preferences.ProfileHelper
import com.torvevex.devcomm.events.AppSyncEvent
import com.torvevex.devcomm.tools.GoogleSheetManager
import com.torvevex.devcomm.tools.isDefaultImageUrl
import com.torvevex.devcomm.tools.setImageResource
import com.torvevex.devcomm.tools.SheetWriteListener
import com.torvevex.devcomm.utils.AttendanceUtil
import com.torvevex.devcomm.view.adapter.ContactAttendanceReportAdapter.ContactAttendanceReportViewHolder
import com.torvevex.devcomm.utils.TextUtil
import com.torvevex.devcomm.utils.view.getColorRes
import com.torvevex.devcomm.utils.view.setVisibility
import com.torvevex.devcomm.view.activity.CoreActivity
import com.torvevex.devcomm.view.activity.ProfileActivity
import com.torvevex.devcomm.view.dialogs.DialogFactory
import org.greenrobot.eventbus.EventBus

/**
 * attendanceMap maps a contact's full name to its attendance code; when it is null, no badge is
 * shown at all.
 */
class ContactAttendanceReportAdapter(val context: Activity, var attendanceMap: Map<String, String>?) :
        RecyclerView.Adapter<ContactAttendanceReportViewHolder>(), Filterable {

    private val mMemberList = mutableListOf<Contact>()
    /**
     * Loaded from the repository during construction; filterByAttendance reloads it before
     * narrowing it.
     */
    private val mAllMemberList =  RepositoryFactory.getContactRepository(context).getEmployeeByOffice("2").toMutableList()
    private val rainbowColors = context.resources.getIntArray(R.array.rainbow_colors)
    /**
     * Maps each attendance code to full names, with pending entries under the empty code; if it is
     * null, any attendance filter leaves an empty roster.
     */
    var attendanceMapReverse: HashMap<String, MutableList<String>>? = null
    /**
     * Raw sheet rows used to find a contact's row and cell; it must be non-null before any menu
     * choice, or markAttendance throws.
     */
    var mRawAttendanceMap: List<List<Any>>? = null
    /**
     * Grows on every bind of a default-image row, so a row's tint depends on bind order, not on
     * the contact.
     */
    private var mRandomCounter: Int = 0
    /**
     * Renaming the generated setter stops it clashing with setQuery(String), which has the same
     * JVM signature.
     */
    @set:JvmName("assignQuery")
    var query: String? = ""

    init {
        mMemberList.addAll(mAllMemberList)
    }

    /**
     * The last chosen codes, kept so the no-argument filterByAttendance can reapply them after a
     * reload.
     */
    val attendanceFilterList = mutableListOf<Attendance>()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactAttendanceReportViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_contact_attendance_report, parent, false)
        return ContactAttendanceReportViewHolder(view)
    }

    override fun getItemCount(): Int = mMemberList.size

    /**
     * Only affects highlighting on later binds; it neither re-runs the filter nor redraws.
     */
    fun setQuery(query: String) {
        this.query = query
    }

    override fun onBindViewHolder(holder: ContactAttendanceReportViewHolder, position: Int) {
        val contact = mMemberList[position]
        holder.tvEmployeeName.text = TextUtil.getSearchSpannable(contact.fullName, query)

        holder.tvEmployeeDesignation.text = "${contact.userRole}"
        holder.imgEmployee.setImageResource(contact.image, true)

        holder.txtAttendance.tag = contact

        // The listener reads the contact back from the view's tag, so it acts on whichever contact
        // the view was last bound to.
        holder.txtAttendance.setOnClickListener {

            val contact = it.tag as Contact

            // only admins or the contact themselves may change the attendance
            if (!(AppConstants.Attendance.ADMIN_LIST.contains(ProfileHelper.getUserId(context)) || ProfileHelper.getUserId(context)==contact.id)) {
                return@setOnClickListener
            }


            val popup = PopupMenu(context, it)
            // cnt gives each item its own id starting at 1, but the click handler matches items by
            // title, not id.
            var cnt = 1

            Attendance.values().forEach {

                when (it) {
                    // WO and FO are never offered, so they cannot be set from this menu.
                    Attendance.WO, Attendance.FO -> {
                        // do nothing
                    }
                    // PENDING appears as a clear action, which writes an empty string to the cell.
                    Attendance.PENDING -> {
                        popup.menu.add(0, cnt++, 0, context.getString(R.string.action_clear_attendance))
                    }
                    else -> {
                        popup.menu.add(0, cnt++, 0, it.name)
                    }
                }
            }

            popup.setOnMenuItemClickListener {

                // Every title other than the clear label is an Attendance name and is written to
                // the cell unchanged.
                val selectedAttendance = it.title as String

                if (selectedAttendance == context.getString(R.string.action_clear_attendance)) {
                    markAttendance(contact, "")
                } else {
                    markAttendance(contact, selectedAttendance)
                }

                true
            }

            popup.show()


        }

        // Default-image contacts get a first-letter label tinted from the palette in turn; with
        // seven colors, the ninth such bind would use index 8 % 7 = 1.
        if (contact.image.isDefaultImageUrl()) {
            holder.imgEmployee.setVisibility(false)
            holder.imgEmployeeLbl.setVisibility(true)
            // fullName must be non-empty here, or taking its first character throws.
            holder.imgEmployeeLbl.text = contact.fullName[0].toString()
            val randomColor = rainbowColors[mRandomCounter++ % rainbowColors.size]
            ViewCompat.setBackgroundTintList(holder.imgEmployeeLbl, ColorStateList.valueOf(randomColor))
        } else {
            holder.imgEmployeeLbl.setVisibility(false)
            holder.imgEmployee.setVisibility(true)
            holder.imgEmployee.setImageResource(contact.image, true)
        }

        holder.itemView.setOnClickListener {
            // A row tap opens the profile only when the host is a CoreActivity; elsewhere it does
            // nothing.
            if (context is CoreActivity) {
                ProfileActivity.startActivity(context, contact.id)
            }
        }

        if (attendanceMap == null)
            holder.txtAttendance.setVisibility(false)
        else {
            // Lookup is by full name, so two contacts with the same name show the same code.
            val att = attendanceMap!![contact.fullName]
            if (att == null) {
                holder.txtAttendance.text = "NA"
                holder.txtAttendance.setBackgroundColor(context.getColorRes(R.color.grey_500))
            } else {
                holder.txtAttendance.text = att
                // The badge background comes from the lightColor of the parsed code.
                val color = Attendance.getAttendance(att).lightColor


                holder.txtAttendance.setBackgroundColor(context.getColorRes(color))
            }

            holder.txtAttendance.setVisibility(true)
        }
    }


    /**
     * Writes the attendance code to the contact's cell; an empty string clears it.
     */
    private fun markAttendance(contact: Contact, attendance: String) {
        // A negative row index means the name is not in the sheet, so nothing is written and an
        // error dialog is shown.
        if (AttendanceUtil.getNameRowIndex(mRawAttendanceMap!!, contact.fullName) < 0) {
            DialogFactory.showErrorDialog(context, R.string.error_google_sheet_no_contact_found, null)
        } else {
            val cellReference = AttendanceUtil.getCell(mRawAttendanceMap!!, contact.fullName)
            val writeToGoogleSheet = GoogleSheetManager(context)

            writeToGoogleSheet.mSheetWriteListener = object : SheetWriteListener {
                // Called when the asynchronous write ends; status true means it succeeded.
                override fun onSheetWrite(status: Boolean, result: Any?) {
                    if (status) {
                        EventBus.getDefault().post(AppSyncEvent("ATTENDANCE_SYNC"))
                        // Only a user's own attendance is copied into local preferences; an
                        // admin's edits to others leave it alone.
                        if (ProfileHelper.getUserId(context) == contact.id) {
                            AttendanceHelper.setAttendance(context, attendance)
                            // set attendance shared preference

                        }

                        Toast.makeText(context, "Attendance mark successfully!", Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(context, "Failed to mark attendance.", Toast.LENGTH_SHORT).show()

                    }
                }
            }

            // The badge text is not changed here; it changes only after attendanceMap is replaced
            // and the rows are bound again.
            writeToGoogleSheet.writeToSheetAsync(cellReference!!, attendance)

        }
    }


    /**
     * Holds the row's views, looked up once per inflated layout.
     */
    class ContactAttendanceReportViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvEmployeeName: AppCompatTextView = itemView.findViewById(R.id.tvEmployeeName)
        val tvEmployeeDesignation: AppCompatTextView = itemView.findViewById(R.id.tvEmployeeDesignation)
        val imgEmployee: AppCompatImageView = itemView.findViewById(R.id.imgEmployee)
        val imgEmployeeLbl: AppCompatTextView = itemView.findViewById(R.id.imgEmployeeLbl)
        val txtAttendance: AppCompatTextView = itemView.findViewById(R.id.txtAttendanceShortVal)
    }

    /**
     * models is never read; this only redraws rows from the current lists.
     */
    fun refresh(models: List<MeetingMember>) {
        notifyDataSetChanged()
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence?): FilterResults {
                // Case-insensitive substring match on name, designation or department; department
                // must be non-null. No search text (null before the search view exists) matches all.
                val query = (charSequence ?: "").toString().lowercase()
                val filteredList = ArrayList<Contact>()

                if (query.isEmpty()) {
                    filteredList.addAll(mAllMemberList)
                } else {

                    for (contact in mAllMemberList) {
                        if (contact.fullName.lowercase().contains(query)
                                || contact.designation.lowercase().contains(query)
                                || contact.department!!.lowercase().contains(query)) {
                            filteredList.add(contact)
                        }
                    }
                }

                val filterResults = FilterResults()
                filterResults.values = filteredList

                return filterResults
            }

            /**
             * Replaces the visible rows with the filtered copy and redraws every row; if values is
             * null, the list stays empty.
             */
            override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults) {
                mMemberList.clear()
                if (filterResults.values != null) {
                    mMemberList.addAll(filterResults.values as ArrayList<Contact>)
                }
                notifyDataSetChanged()
            }
        }
    }

    /**
     * A copy is passed because the other overload clears attendanceFilterList first, which would
     * empty its own argument if that list were passed directly.
     */
    fun filterByAttendance() {
        filterByAttendance(ArrayList(attendanceFilterList))
    }

    /**
     * Reloads the roster, then keeps only contacts whose full name is listed under any chosen
     * code; an empty list keeps everyone. The visible rows are not changed until the text filter
     * runs.
     */
    fun filterByAttendance(attendanceList: List<Attendance>) {

        attendanceFilterList.clear()
        attendanceFilterList.addAll(attendanceList)

        mAllMemberList.clear()
        mAllMemberList.addAll( RepositoryFactory.getContactRepository(context).getEmployeeByOffice("2").toMutableList())

        if (attendanceFilterList.isNotEmpty()) {
            // A sorted set, so a contact matched under two codes is kept only once.
            val filteredEmployeeList = sortedSetOf<Contact>()
            attendanceMapReverse?.let {

                for (filter in attendanceFilterList) {
                    // pending entries are stored under an empty attendance code
                    val code: String = when (filter) {
                        Attendance.PENDING -> ""
                        else -> filter.name
                    }
                    // A code with no entry in the map adds nobody.
                    it[code]?.let { employeeNameList ->

                        for (x in mAllMemberList) {
                            if (employeeNameList.contains(x.fullName)) {
                                filteredEmployeeList.add(x)
                            }
                        }
                    }
                }
            }

            mAllMemberList.clear()
            mAllMemberList.addAll(filteredEmployeeList)
        }

    }
}
