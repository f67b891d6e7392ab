/*
 * Replaces the stored contacts with the list from the contact web service. When the freelancer
 * list from remote config is empty, or developer mode is on, every non-null contact is stored.
 * Otherwise freelancers are dropped except for the current user, and on the way the current user's
 * expertise last-update value is saved to the profile. Errors are printed, and EVENT_CONTACT_SYNC
 * is posted in every case.
 */
package com.torvevex.devcomm.services

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import com.torvevex.devcomm.data.database.RepositoryFactory
import com.torvevex.devcomm.data.database.entity.Contact
import com.torvevex.devcomm.data.preferences.ProfileHelper
import com.torvevex.devcomm.data.retrofit.manager.RetrofitClient
import com.torvevex.devcomm.events.AppSyncEvent
import com.torvevex.devcomm.firebase.config.RemoteConfig
import org.greenrobot.eventbus.EventBus

class SyncContactService : BaseJobIntentService() {

    companion object {
        fun startService(context: Context) {
            JobIntentService.enqueueWork(
                context,
                SyncContactService::class.java,
                ServiceId.JOB_ID_CONTACT,
                Intent()
            )
        }
    }

    override fun handleWork(context: Context) {
        try {
            val contactResponse = RetrofitClient.contactService.getContacts().execute().body()
            val contactRepository = RepositoryFactory.getContactRepository(context)
            val freeLancers = RemoteConfig(context).freelancers
            if (freeLancers.isEmpty() || ProfileHelper.isDeveloperModeEnabled(context)) {
                // A null body or null contacts list throws through the !!, and the stored contacts
                // are left untouched. In this branch the expertise last-update value is not saved.
                contactRepository.replaceAllContacts(contactResponse?.contacts!!.filterNotNull())
            } else {
                val currentUserId = ProfileHelper.getUserId(context)
                val contactList: MutableList<Contact> = mutableListOf()
                contactResponse?.contacts!!.filterNotNull().forEach { contact ->
                    if (contact.id == currentUserId) {
                        // This runs before the freelancer check, so the value is saved even when
                        // the current user is on the freelancer list.
                        ProfileHelper.setExpertiseLastUpdated(context, contact.expertiseLastUpdate)
                    }
                    // Freelancers are hidden, except the current user
                    if (!freeLancers.contains(contact.id) || contact.id == currentUserId) {
                        contactList.add(contact)
                    }
                }
                // The filtered list is passed on even when it is empty.
                contactRepository.replaceAllContacts(contactList)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        EventBus.getDefault().post(AppSyncEvent(EVENT_CONTACT_SYNC))
    }

}
