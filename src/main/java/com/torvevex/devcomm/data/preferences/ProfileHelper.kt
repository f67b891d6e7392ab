/*
 * Reads and writes the signed-in user's profile data in the session store, so all of it is dropped
 * when AuthPref.logout clears that store. The stored user id links to other data: getMyContact
 * looks the contact up in the database by that id. isMyBirthdayToday, fromBarodaOffice and isSelf
 * build on that id or contact. Leave info is kept as Gson JSON, and the user's position as two
 * floats that getUserGeoPoint turns into a Firestore GeoPoint.
 */
package com.torvevex.devcomm.data.preferences

import android.content.Context
import android.location.Location
import com.torvevex.devcomm.constants.EmployeeConstant
import com.torvevex.devcomm.data.database.DatabaseHelper
import com.torvevex.devcomm.data.database.entity.Contact
import com.torvevex.devcomm.data.network.entity.model.LeaveInfoModel
import com.torvevex.devcomm.utils.calendar.CalendarUtils
import com.google.firebase.firestore.GeoPoint
import com.google.gson.Gson

object ProfileHelper {

    private fun getSharedPref(context: Context): SharedPrefManager {
        return PreferenceFactory.getSessionInstance(context)
    }

    fun setAuthToken(context: Context, authToken: String) {
        getSharedPref(context).put("profile.auth_token", authToken)
    }

    fun getAuthToken(context: Context): String? {
        return getSharedPref(context).getString("profile.auth_token")
    }

    fun setUserId(context: Context, id: Long) {
        getSharedPref(context).put("profile.id", id)
    }

    fun getUserId(context: Context): Long {
        return getSharedPref(context).getLong("profile.id")
    }

    fun setExpertiseLastUpdated(context: Context, mDate: String?) {
        // The server sends yyyy-MM-dd[ HH:mm:ss]; the reminder reads MM/dd/yyyy, as UpdateExpertiseActivity stores it.
        val date = if (mDate != null && Regex("\\d{4}-\\d{2}-\\d{2}.*").matches(mDate)) CalendarUtils.format(CalendarUtils.yyyyMMddFormat, mDate.substring(0, 10), CalendarUtils.MMddyyyy) else mDate
        getSharedPref(context).put("profile.expertise_last_update", date)
    }

    fun getExpertiseLastUpdated(context: Context): String? {
        return getSharedPref(context).getString("profile.expertise_last_update")
    }

    fun setHasTimeOffRequestAccess(context: Context, status: Boolean) {
        getSharedPref(context).put("profile.has_timeoff_request_access", status)
    }

    fun hasTimeOffRequestAccess(context: Context): Boolean {
        return getSharedPref(context).getBoolean("profile.has_timeoff_request_access")
    }

    fun getMyContact(context: Context): Contact? {
        // Returns whatever DatabaseHelper finds for the stored id; AttendanceHelper treats a null
        // result as a working day.
        return DatabaseHelper.getContact(context, getUserId(context))
    }

    fun isManager(context: Context): Boolean {
        return getSharedPref(context).getBoolean("profile.is_manager")
    }

    fun setManager(context: Context) {
        // The flag is only ever set to true here; it goes away only when the session store is
        // cleared.
        getSharedPref(context).put("profile.is_manager", true)
    }

    fun isMyBirthdayToday(context: Context): Boolean{
        return EmployeeConstant.isBirthdayToday(getMyContact(context))
    }

    fun fromBarodaOffice(context: Context): Boolean {
        val contact = getMyContact(context)
        // Compares the stored officeLocation string with "2"; a missing contact or location gives
        // false.
        return contact?.officeLocation == "2"
    }

    fun isSelf(context: Context, id: Long): Boolean {
        return getUserId(context) == id
    }

    fun amISanjyVyas(context: Context): Boolean {
        return getUserId(context) == 39L
    }

    fun isDeveloperModeEnabled(context: Context): Boolean =
        getSharedPref(context).getBoolean("app.developer_mode")

    fun setLeaveInfo(context: Context, info: LeaveInfoModel) {
        getSharedPref(context).put("leave.data", Gson().toJson(info))
    }

    fun getLeaveInfo(context: Context): LeaveInfoModel? {
        // A missing entry reads as an empty string, which Gson turns into null, so callers get
        // null until leave info has been saved.
        val leaveInfo = getSharedPref(context).get("leave.data", "")
        return Gson().fromJson(leaveInfo, LeaveInfoModel::class.java)
    }

    fun getCalenderAccount(context: Context): String? {
        return PreferenceFactory.getSessionInstance(context).getString("profile.calender_id")
    }

    fun setCalenderAccount(context: Context, account: String?) {
        PreferenceFactory.getSessionInstance(context).put("profile.calender_id", account)
    }

    fun setCalenderSelectedLists(context: Context, events: Set<String>?) {
        PreferenceFactory.getSessionInstance(context).put("profile.calendar_account_selected_list", events)
    }

    fun setUserLatLong(context: Context, location: Location) {
        // Coordinates are stored as Float, which keeps about seven significant digits, so a value
        // such as 72.5713621 comes back only to within roughly 0.00001.
        getSharedPref(context).put("profile.latitude", location.latitude.toFloat())
        getSharedPref(context).put("profile.longitude", location.longitude.toFloat())
    }

    fun getUserLatitude(context: Context): Double {
        return getSharedPref(context).getFloat("profile.latitude").toDouble()
    }

    fun getUserLongitude(context: Context): Double {
        return getSharedPref(context).getFloat("profile.longitude").toDouble()
    }


    fun getUserGeoPoint(context: Context): GeoPoint {
        // Built from the two stored floats; if no location was ever saved, both parts fall back to
        // getFloat's default.
        return GeoPoint(getUserLatitude(context), getUserLongitude(context))
    }

    fun setDistrict(context: Context, district: String) {
        getSharedPref(context).put("profile.district", district)
    }

    fun getDistrict(context: Context): String? {
        return getSharedPref(context).getString("profile.district")
    }

    fun getDistrictZone(context: Context): String? {
        return getSharedPref(context).getString("profile.district_zone")
    }

    fun setDistrictZone(context: Context, zone: String) {
        getSharedPref(context).put("profile.district_zone", zone)
    }

    fun getRecentTimeOffInfo(context: Context): String?{
        return getSharedPref(context).getString("profile.recent_timeoff_info")
    }

    fun setRecentTimeOffInfo(context: Context, timeOff: String) {
        getSharedPref(context).put("profile.recent_timeoff_info", timeOff)
    }

}
