package com.torvevex.devcomm.tools

import android.Manifest
import android.content.Context
import android.os.AsyncTask
import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.preferences.SettingPref
import com.torvevex.devcomm.firebase.config.RemoteConfig
import com.torvevex.devcomm.listener.ResultListener
import com.google.api.client.extensions.android.http.AndroidHttp
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.json.jackson2.JacksonFactory
import com.google.api.client.util.ExponentialBackOff
import com.google.api.services.sheets.v4.Sheets
import com.google.api.services.sheets.v4.SheetsScopes
import com.google.api.services.sheets.v4.model.ValueRange
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermission

/**
 * Reads and writes the attendance Google Sheet (id from RemoteConfig attendance_sheet_id) with the
 * Google account saved in SettingPref. Cells are A1 references into the first sheet, as
 * AttendanceUtil.getCell builds them from the grid readFromSheet returns.
 */
class GoogleSheetManager(val context: Context) {

    var mSheetWriteListener: SheetWriteListener? = null

    private val mGoogleAccountCredential: GoogleAccountCredential =
        GoogleAccountCredential.usingOAuth2(context, SCOPES)

    init {
        mGoogleAccountCredential.backOff = ExponentialBackOff()
        mGoogleAccountCredential.selectedAccountName = SettingPref.getGoogleSheetAccount(context)
    }

    private fun getSheets(): Sheets {
        val transport = AndroidHttp.newCompatibleTransport()
        val jsonFactory = JacksonFactory.getDefaultInstance()
        return Sheets.Builder(transport, jsonFactory, mGoogleAccountCredential)
            .setApplicationName(context.getString(R.string.app_name)).build()
    }

    private val sheetId: String
        get() = RemoteConfig(context).attendanceSheetId

    /**
     * Rows of the sheet from A1 on, each a list of formatted cell strings; trailing empty cells and
     * rows are left out by the API (an empty sheet gives an empty list). Runs the request on the
     * calling thread.
     */
    fun readFromSheet(): List<List<Any>> {
        val response = getSheets().spreadsheets().values().get(sheetId, READ_RANGE).execute()
        return response.getValues() ?: emptyList()
    }

    /**
     * Writes value into the cell (e.g. "C5") and returns the number of updated cells.
     */
    fun writeToSheet(cell: String, value: String): Int? {
        val body = ValueRange().setValues(listOf(listOf<Any>(value)))
        val response = getSheets().spreadsheets().values().update(sheetId, cell, body)
            .setValueInputOption(VALUE_INPUT_OPTION).execute()
        return response.updatedCells
    }

    /**
     * Writes off the main thread; mSheetWriteListener gets true with the updated cell count, or
     * false with the error message.
     */
    fun writeToSheetAsync(cell: String, value: String) {
        WriteSheet(cell, value).execute()
    }

    private inner class WriteSheet(private val cell: String, private val value: String) :
        AsyncTask<Void, Void, Int?>() {
        var exception: Exception? = null

        override fun doInBackground(vararg voids: Void): Int? {
            return try {
                writeToSheet(cell, value)
            } catch (e: Exception) {
                exception = e
                e.printStackTrace()
                null
            }
        }

        override fun onPostExecute(count: Int?) {
            super.onPostExecute(count)
            if (exception == null && count != null && count > 0) {
                mSheetWriteListener?.onSheetWrite(true, count)
            } else {
                mSheetWriteListener?.onSheetWrite(false, exception?.message)
            }
        }
    }

    companion object {
        private val SCOPES = listOf(SheetsScopes.SPREADSHEETS)

        private const val READ_RANGE = "A1:ZZ"

        private const val VALUE_INPUT_OPTION = "RAW"

        /**
         * Asks for the accounts permission the Google account chooser needs; the listener gets
         * true once it is granted.
         */
        fun isGetAccountPermitted(context: Context, listener: ResultListener<Boolean>) {
            TedPermission.with(context)
                .setPermissionListener(object : PermissionListener {
                    override fun onPermissionGranted() {
                        listener.onResult(true)
                    }

                    override fun onPermissionDenied(deniedPermissions: List<String>?) {
                        listener.onResult(false)
                    }
                })
                .setPermissions(Manifest.permission.GET_ACCOUNTS)
                .setDeniedMessage("Contacts permission is required to choose your Google account")
                .check()
        }
    }
}
