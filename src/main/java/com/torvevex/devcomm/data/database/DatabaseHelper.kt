/*
 * Looks up Contact rows through a new ContactRepo that RepositoryFactory creates on each call.
 */
package com.torvevex.devcomm.data.database

import android.content.Context
import com.torvevex.devcomm.data.database.entity.Contact
import com.torvevex.devcomm.data.preferences.ProfileHelper

/** This class has helper methods to query database */
object DatabaseHelper {

    fun getContact(context : Context, id: Long): Contact?{
        return RepositoryFactory.getContactRepository(context)?.getContactById(id)
    }

    fun getMyContact(context: Context): Contact? {
        // Uses the user id stored by ProfileHelper as the contact id, and returns null when no
        // such row exists.
        return  RepositoryFactory.getContactRepository(context)?.getContactById(ProfileHelper.getUserId(context))
    }


}
