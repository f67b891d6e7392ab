/*
 * Declares Retrofit calls for the dashboard and time off: listing records and requests by year,
 * reading one by id, fetching hours for a date range, adding a request as multipart, approving or
 * rejecting, cancelling, and listing managers. The companion builds the parts that addTimeOff
 * takes: text parts from any value, and file parts from a File or a content Uri, each keyed so
 * that the part header carries a filename.
 */
package com.torvevex.devcomm.data.retrofit.services

import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import com.torvevex.devcomm.data.network.entity.entity.BaseEntity
import com.torvevex.devcomm.data.network.entity.entity.DashboardEntity
import com.torvevex.devcomm.data.network.entity.entity.ManagerEntity
import com.torvevex.devcomm.data.network.entity.entity.TimeOffDetailEntity
import com.torvevex.devcomm.data.network.entity.entity.TimeOffEntity
import com.torvevex.devcomm.data.network.entity.entity.TimeOffHoursEntity
import com.torvevex.devcomm.data.retrofit.util.InputStreamRequestBody
import java.io.File
import java.net.URLConnection
import java.util.Collections
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PartMap
import retrofit2.http.Query

interface TimeOffService {

    @GET("?route=apiv2/contact/dashboard")
    fun getDashboardData(@Query("date") date: String): Call<DashboardEntity>

    @GET("?route=apiv2/timeoff_tracker/getTimeOffs")
    fun getTimeOffList(@Query("year") year: String = ""): Call<TimeOffEntity>

    @GET("?route=apiv2/timeoff_tracker/getTimeOffRequests")
    fun getTimeOffRequests(@Query("year") year: String = ""): Call<TimeOffEntity>

    @GET("?route=apiv2/timeoff_tracker/getTimeOffById")
    fun getTimeOffDetailsById(@Query("id") id: Long): Call<TimeOffDetailEntity>

    @GET("?route=apiv2/timeoff_tracker/getTimeOffHours")
    fun getTimeOffHours(@Query("start_date") startDate: String,
                        @Query("end_date") endDate: String): Call<TimeOffHoursEntity>

    /**
     * Each map entry becomes one part, and file entries need keys from getRequestBody so that
     * their header names the file.
     */
    @Multipart
    @POST("?route=apiv2/timeoff/addTimeOff")
    fun addTimeOff(@PartMap params: Map<String, @JvmSuppressWildcards RequestBody?>): Call<BaseEntity>

    @FormUrlEncoded
    @POST("?route=apiv2/timeoff/approveDenyTimeOffRequest")
    fun approveRejectTimeOffRequest(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>): Call<BaseEntity>

    @GET("?route=apiv2/timeoff_tracker/getManagers")
    fun getManagers(): Call<ManagerEntity>

    @FormUrlEncoded
    @POST("?route=apiv2/timeoff/cancelTimeOff")
    fun cancelTimeOff(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>): Call<BaseEntity>

    companion object {

        // Turns any value into a text/plain part through toString, so ids and dates fit in the
        // same PartMap as files.
        fun getRequestBody(text: Any): RequestBody {
            return text.toString().toRequestBody("text/plain".toMediaTypeOrNull())
        }

        // The key closes the name quote early and adds a filename attribute. Retrofit writes
        // name="key", so name attachment with file a.pdf yields name="attachment";
        // filename="a.pdf".
        fun getRequestBody(name: String, file: File): Map<String, RequestBody> {
            return ((file.asRequestBody(getMimeType(file).toMediaTypeOrNull()))).let { requestBody ->
                Collections.singletonMap(name + "\"; filename=\"" + file.name + "\"", requestBody)
            }
        }

        // Uses the same keying for a content Uri. The name comes from the content resolver, and
        // the body is an InputStreamRequestBody over the resolver and Uri.
        fun getRequestBody(context: Context,
                           name: String, uri: Uri): Map<String, RequestBody> {
            val fileName = InputStreamRequestBody.getFileName(context.contentResolver, uri)
            // An unrecognised file name gives a null MIME type, which falls back to
            // application/octet-stream.
            val requestBody = InputStreamRequestBody((getMimeType(fileName) ?: "application/octet-stream").toMediaTypeOrNull()!!,
                context.contentResolver, uri)
            return Collections.singletonMap(name + "\"; filename=\"" + fileName + "\"", requestBody)
        }

        // Either lookup step can come up empty, and the Elvis operator then returns the fallback.
        // So photo.jpg gives image/jpeg, while an unmapped extension gives image/png.
        private fun getMimeType(file: File, fallback: String = "image/png"): String {
            return MimeTypeMap.getFileExtensionFromUrl(file.absolutePath)?.run {
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(this)
            } ?: fallback
        }

        // Uses the JDK's URLConnection file-name map instead of Android's MimeTypeMap, and passes
        // its result through unchanged, null included.
        private fun getMimeType(path: String?): String? {
            val fileNameMap = URLConnection.getFileNameMap()
            return fileNameMap.getContentTypeFor(path)
        }

    }

}
