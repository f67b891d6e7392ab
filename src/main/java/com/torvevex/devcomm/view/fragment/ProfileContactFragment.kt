/*
 * Shows one contact's phone numbers, emails, emergency details and Skype id, read from the local
 * database by the id passed through newInstance. It also sets up chips that log an analytics event
 * and then hand off to IntentManager or NotificationActionReceiver. onCreateView returns early,
 * leaving the layout unfilled, when the arguments or the contact are missing. Tapping a row copies
 * its displayed text through ProfileActivity, so the fragment expects that activity as its host.
 */
package com.torvevex.devcomm.view.fragment

import android.content.ClipData
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView

import com.torvevex.devcomm.R
import com.torvevex.devcomm.constants.EmployeeConstant
import com.torvevex.devcomm.data.database.DatabaseHelper
import com.torvevex.devcomm.data.preferences.ProfileHelper
import com.torvevex.devcomm.firebase.analytics.FirebaseAnalyticsManager
import com.torvevex.devcomm.receiver.action.NotificationActionReceiver
import com.torvevex.devcomm.utils.IntentManager
import com.torvevex.devcomm.utils.view.setVisibility
import com.torvevex.devcomm.view.activity.ProfileActivity
import com.google.android.material.chip.Chip

class ProfileContactFragment : CoreFragment() {

    companion object {

        /**
         * Stores the id under the "id" key that onCreateView reads back, so instances must be
         * built here for the contact lookup to run.
         */
        fun newInstance(id: Long): ProfileContactFragment {
            val fragment = ProfileContactFragment()
            val args = Bundle()
            args.putLong("id", id)
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.content_profile_contact
    }

    override fun onCreateView() {
        if (arguments == null) return
        // One bundle is shared by every chip listener, and each click overwrites
        // "contact_user_via" before logging, so every event carries "feature" plus only the latest
        // channel.
        val todayBundle = Bundle()
        todayBundle.putString("feature", "contact_user")
        val id = requireArguments().getLong("id")
        val contact = DatabaseHelper.getContact(mActivity, id)
        if (contact == null) return
        // Phone and work email are set directly with no placeholder, unlike the optional fields
        // below.
        rootView.findViewById<AppCompatTextView>(R.id.tvMobile)
            .apply { text = contact.phone }

        rootView.findViewById<AppCompatTextView>(R.id.tvEmailWork)
            .apply { text = contact.email }

        // Each optional field falls back to the message_yet_to_add string, because
        // TextUtils.isEmpty treats null and "" alike.
        if (!TextUtils.isEmpty(contact.emergencyName)) {
            rootView.findViewById<AppCompatTextView>(R.id.tvEmergencyName).apply { text = contact.emergencyName }
        } else {
            rootView.findViewById<AppCompatTextView>(R.id.tvEmergencyName).apply { setText(R.string.message_yet_to_add) }
        }

        if (!TextUtils.isEmpty(contact.emergencyRelation)) {
            rootView.findViewById<AppCompatTextView>(R.id.tvEmergencyRelation).apply { text = contact.emergencyRelation }
        } else {
            rootView.findViewById<AppCompatTextView>(R.id.tvEmergencyRelation).apply { setText(R.string.message_yet_to_add) }
        }

        if (!TextUtils.isEmpty(contact.emergencyPhone)) {
            rootView.findViewById<AppCompatTextView>(R.id.tvEmergencyPhone).apply { text = contact.emergencyPhone }
        } else {
            rootView.findViewById<AppCompatTextView>(R.id.tvEmergencyPhone).apply { setText(R.string.message_yet_to_add) }
        }


        if (!TextUtils.isEmpty(contact.gmailId)) {
            rootView.findViewById<AppCompatTextView>(R.id.tvEmailHome).apply { this.text = contact.gmailId }
        } else {
            rootView.findViewById<AppCompatTextView>(R.id.tvEmailHome).apply { setText(R.string.message_yet_to_add) }
        }


        if (!TextUtils.isEmpty(contact.skypeId)) {
            rootView.findViewById<AppCompatTextView>(R.id.tvSkype).apply { this.text = contact.skypeId }
        } else {
            rootView.findViewById<AppCompatTextView>(R.id.tvSkype).apply { setText(R.string.message_yet_to_add) }
        }
        val llContactChips = rootView.findViewById<LinearLayout>(R.id.llContactChips)
        // The contact chips are shown only when the profile is not the signed-in user's own, as
        // decided by ProfileHelper.isSelf.
        llContactChips.setVisibility(!ProfileHelper.isSelf(mActivity, contact.id))
        rootView.findViewById<Chip>(R.id.chipCall).setOnClickListener {
            todayBundle.putString("contact_user_via", "Call")
            FirebaseAnalyticsManager(mActivity).logEvent("contact_user", todayBundle)
            // With no phone number, the click only logs the event and starts nothing.
            contact.phone?.let { phoneNo ->
                IntentManager.getInstance(mActivity).startDialCallIntent(phoneNo)
            }
        }

        rootView.findViewById<Chip>(R.id.chipSMS).setOnClickListener {
            todayBundle.putString("contact_user_via", "SMS")
            FirebaseAnalyticsManager(mActivity).logEvent("contact_user", todayBundle)
            // Birthday is checked before work anniversary, so a contact with both today gets the
            // birthday message (flag true), an anniversary alone sends flag false, and any other
            // day opens a plain SMS.
            contact.phone?.let { phoneNo ->
                if (EmployeeConstant.isBirthdayToday(contact)) {
                    NotificationActionReceiver.sendMessage(mActivity, true, id)
                } else if (EmployeeConstant.isWorkAnniversaryToday(contact)) {
                    NotificationActionReceiver.sendMessage(mActivity, false, id)
                } else {
                    IntentManager.getInstance(mActivity).startSMSIntent(phoneNo)
                }
            }
        }

        rootView.findViewById<Chip>(R.id.chipEmail).setOnClickListener {
            todayBundle.putString("contact_user_via", "EMAIL")
            FirebaseAnalyticsManager(mActivity).logEvent("contact_user", todayBundle)
            // Requires a non-null email, because !! throws NullPointerException when the contact
            // has none. The Teams chip below has the same requirement.
            IntentManager.getInstance(mActivity).startEmailIntent(contact.email!!)
        }
        rootView.findViewById<Chip>(R.id.chipWhatsApp).setOnClickListener {
            todayBundle.putString("contact_user_via", "WhatsApp")
            FirebaseAnalyticsManager(mActivity).logEvent("contact_user", todayBundle)
            IntentManager.getInstance(mActivity).startWhatsAppIntent(contact)
        }
        rootView.findViewById<Chip>(R.id.chipTeams).setOnClickListener {
            todayBundle.putString("contact_user_via", "Teams")
            FirebaseAnalyticsManager(mActivity).logEvent("contact_user", todayBundle)
            IntentManager.getInstance(mActivity).startMSTeamsIntent(contact.email!!)
        }
        // The cast needs the host to be ProfileActivity, otherwise it throws ClassCastException on
        // the first tap.
        rootView.findViewById<LinearLayout>(R.id.llMobile).setOnClickListener { view: View? ->
            val activity = context as ProfileActivity
            // Copies the text currently shown, so an unfilled field copies the placeholder message
            // rather than an empty string.
            val clip = ClipData.newPlainText("Mobile", getView()!!.findViewById<AppCompatTextView>(R.id.tvMobile).text.toString())
            activity.setPrimaryClip(clip)
        }
        rootView.findViewById<LinearLayout>(R.id.llEmailHome).setOnClickListener { view: View? ->
            val activity = context as ProfileActivity
            val clip = ClipData.newPlainText("Email (Home)", getView()!!.findViewById<AppCompatTextView>(R.id.tvEmailHome).text.toString())
            activity.setPrimaryClip(clip)
        }
        rootView.findViewById<LinearLayout>(R.id.llEmailWork).setOnClickListener { view: View? ->
            val activity = context as ProfileActivity
            val clip = ClipData.newPlainText("Email (Work)", getView()!!.findViewById<AppCompatTextView>(R.id.tvEmailWork).text.toString())
            activity.setPrimaryClip(clip)
        }

        rootView.findViewById<LinearLayout>(R.id.llSkype).setOnClickListener { view: View? ->
            val activity = context as ProfileActivity
            val clip = ClipData.newPlainText("Skype", getView()!!.findViewById<AppCompatTextView>(R.id.tvSkype).text.toString())
            activity.setPrimaryClip(clip)
        }
    }

}
