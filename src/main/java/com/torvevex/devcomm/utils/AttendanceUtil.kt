/*
 * Finds today's attendance column and a person's row in a grid of string cells, and turns them
 * into a spreadsheet-style cell reference such as "C5". getCell joins the results of
 * getDateColumnIndex and getNameRowIndex, while getCellValue reads a cell by raw indices.
 * getAttendanceMap groups the names in one date column by their cell value, keeping only names
 * found among the stored contacts. Date matching uses the device's current day of month and the
 * weekday abbreviation in the default locale.
 */
package com.torvevex.devcomm.utils

import android.content.Context
import com.torvevex.devcomm.constants.AppConstants
import com.torvevex.devcomm.data.database.RepositoryFactory
import com.orhanobut.logger.Logger
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object AttendanceUtil {

    /**
     * Date as this format 'd' like day of month
     */
    private val dateAsString: String
        get() = Calendar.getInstance().get(Calendar.DATE).toString()

    /**
     * Date as this format 'EEE' like [Mon, Tue]
     */
    private val weekDayAsString: String
        get() = SimpleDateFormat("EEE").format(Date())

    /**
     * Get given range of cell
     */
    internal fun getCell(values: List<List<Any>>, name: String): String? {
        val dateIndex = getDateColumnIndex(values)
        val nameIndex = getNameRowIndex(values, name)
        if (dateIndex != -1 && nameIndex != -1) {
            // Both indices are zero-based, so column 2 and row 4 give "C5".
            return digitToAlphabetic(dateIndex) + (nameIndex + 1)
        }
        return null
    }

    /**
     * get the index of column where we have corresponding day and date
     */
    internal fun getDateColumnIndex(results: List<List<Any>>): Int {
        // Read once per call so every cell is compared with the same date.
        val currentDate = dateAsString
        val currentWeekDay = weekDayAsString
        for (i in results.indices) {
            val rows = results[i]
            for (j in rows.indices) {
                // Every cell must be a String; any other type throws ClassCastException.
                val colValue = rows[j] as String
                if (currentDate.equals(colValue, ignoreCase = true)) {
                    // A column matches only if the day-of-month cell sits directly above the
                    // weekday cell, e.g. "5" in one row and "Mon" in the next at the same column;
                    // the weekday check is case-sensitive.
                    if (results.getOrNull(i + 1)?.getOrNull(j) == currentWeekDay) {
                        return j
                    }
                }
            }
        }
        return -1
    }

    /**
     * get the row index where we have user name
     */
    internal fun getNameRowIndex(values: List<List<Any>>, name: String): Int {
        for (i in values.indices) {
            for (rowValue in values[i]) {
                // Same String-cell rule as the date search.
                val rowName = rowValue as String
                if (name.equals(rowName, ignoreCase = true)) {
                    // The first row with the name in any cell wins, ignoring case.
                    return i
                }
            }
        }

        return -1
    }

    /**
     * convert the digit value to alphabetic value as excel column name style
     */
    private fun digitToAlphabetic(number: Int): String {
        var no = number
        // Example: 27 gives 27 % 26 = 1, so 'B', then 27 / 26 = 1 and the call with 0 gives "A",
        // so the result is "AB"; 0 is "A" and 25 is "Z".
        val str = (65 + no % 26).toChar()
        no = no / 26
        return if (no == 0) "" + str else digitToAlphabetic(no - 1) + str
    }

    /**
     * get the value of cell
     */
    fun getCellValue(values: List<List<Any>>, nameIndex: Int, dateIndex: Int): Any? {
        // Negative or out-of-range indices return null instead of throwing.
        if (values.size > nameIndex && nameIndex >= 0) {
            val row = values[nameIndex]
            return if (row.size > dateIndex && dateIndex >= 0) row[dateIndex] else null
        }
        return null
    }

    /**
     * get the list of user who are present today
     */
    fun getAttendanceMap(context: Context, values: List<List<Any>>, dateIndex: Int): HashMap<String, MutableList<String>> {
        val contacts = RepositoryFactory.getContactRepository(context).getContactsNames().orEmpty()
        val userList = HashMap<String, MutableList<String>>()
        // Rows 0 to 2 are skipped.
        for (i in 3 until values.size) {
            val rows = values[i]
            for (j in rows.indices) {
                // Only the cell at dateIndex is used, so each row adds at most one entry;
                // dateIndex must be above 1 because column 1 holds the name.
                if (dateIndex == j && dateIndex > 1) {
                    val user = rows[dateIndex] as String
                    val name = rows[1].toString().trim()
                    val buildingName = name
                    // Names on the ignore list are skipped, and only names present in the contacts
                    // are counted.
                    if (AppConstants.Attendance.NAME_TO_IGNORE.contains(buildingName)) continue
                    if (contacts.contains(buildingName)) {
                        // Keys are uppercased cell values, so "p" and "P" share one list.
                        var userNameList: MutableList<String>? = userList[user.uppercase()]
                        if (userNameList == null) {
                            userNameList = ArrayList()
                            userList[user.uppercase()] = userNameList
                        }
                        userNameList.add(rows[1] as String)
                    }
                }
            }
        }
        Logger.w(userList.toString())
        return userList
    }
}
