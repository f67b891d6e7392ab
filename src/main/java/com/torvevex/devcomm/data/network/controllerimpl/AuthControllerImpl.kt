/*
 * Sends account requests through the BaseControllerImpl helpers. The password change goes out as
 * an async POST whose outcome reaches only the registered listeners. Mail goes out as a blocking
 * POST whose parsed response is returned to the caller.
 */
package com.torvevex.devcomm.data.network.controllerimpl

import android.content.Context

import com.torvevex.devcomm.data.network.controller.AuthController
import com.torvevex.devcomm.data.network.entity.entity.BaseEntity
import com.torvevex.devcomm.data.preferences.ProfileHelper
import com.torvevex.networklib.exception.ResponseParsingException
import com.torvevex.networklib.model.NetworkStackResponse

class AuthControllerImpl(val context: Context) : BaseControllerImpl(context),
    AuthController {
    override fun updatePassword(currentPassword: String, newPassword: String) {
        val postParams = hashMapOf<String, Any>()
        // The user id is read from ProfileHelper, and this POST uses the overload that sends no
        // auth-token header.
        postParams["user_id"] = ProfileHelper.getUserId(mContext)
        postParams["current_password"] = currentPassword
        postParams["new_password"] = newPassword

        performPostRequestAsync("https://api.example/index.php/?route=apiv2/profile/changePassword", postParams, BaseEntity::class.java)
    }

    @Throws(ResponseParsingException::class)
    override fun sendMail(
        to: List<String>,
        from: String,
        fromName : String,
        subject: String,
        body: String
    ): NetworkStackResponse<out BaseEntity> {
        val postParams = hashMapOf<String, Any>()
        // Recipients become one comma-separated string, so ["ann", "bob"] becomes "ann,bob"; an
        // empty list sends an empty string.
        postParams["to"] = to.joinToString(",")
        postParams["from"] = from
        postParams["from_name"] = fromName
        postParams["subject"] = subject
        postParams["html_body"] = body

        return performPostRequestSync("https://api.example/index.php/?route=api/dev/sendMail", postParams, BaseEntity::class.java)
    }
}
