/*
 * Declares contact operations that return nothing: fetching expertise, updating contact fields and
 * uploading a picture.
 */
package com.torvevex.devcomm.data.network.controller

import java.io.File

interface ContactController : BaseController {
    fun getAllExpertise()
    fun updateContact(params: HashMap<String, Any>)
    fun updateContactPicture(file: File)
}
