/*
 * Sends contact requests asynchronously through BaseControllerImpl, so results reach only the
 * listeners set on this controller beforehand. The update and the picture upload carry the
 * auth-token header; the expertise fetch does not.
 */
package com.torvevex.devcomm.data.network.controllerimpl

import android.content.Context

import com.torvevex.devcomm.data.network.controller.ContactController
import com.torvevex.devcomm.data.network.entity.entity.ContactEntity
import com.torvevex.devcomm.data.network.entity.entity.ExpertiseEntity
import com.torvevex.devcomm.data.network.entity.entity.GenericEntity
import com.torvevex.devcomm.data.preferences.ProfileHelper
import com.torvevex.networklib.handler.WebRequestBuilder

import java.io.File

class ContactControllerImpl(context: Context) : BaseControllerImpl(context),
    ContactController {
    override fun getAllExpertise() {
        // Passing cls by name keeps the default empty params map, so the route is the only GET
        // parameter.
        performGetRequestAsync("api/dev/getAllExpertise", cls = ExpertiseEntity::class.java)
    }

    override fun updateContact(params: HashMap<String, Any>) {
        // The caller's map is sent unchanged as the JSON body, and the response is parsed as
        // ContactEntity.
        performPostRequestAsync(
            "https://api.example/index.php/?route=apiv2/profile/profile/update",
            true,
            params,
            ContactEntity::class.java
        )
    }

    override fun updateContactPicture(file: File) {
        val postParams = hashMapOf<String, Any>()
        postParams["user_id"] = ProfileHelper.getUserId(mContext)
        val fileMap = mapOf("profile_pic" to file)

        // Multipart request: user_id goes in as a form parameter and the file under the
        // profile_pic key, with the response parsed as GenericEntity.
        val builder = asyncRequestBuilder("https://api.example/index.php/?route=apiv2/profile/changeAvatar", true)
            .setRequestMethod(WebRequestBuilder.RequestMethod.MULTI_PART)
            .setRequestParams(postParams)
            .setMultipartFile(fileMap)
        getAsObjectAsync(builder, GenericEntity::class.java)
    }
}
