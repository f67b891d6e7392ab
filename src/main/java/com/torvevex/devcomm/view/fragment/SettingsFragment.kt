/*
 * Builds the settings screen. Its buttons either open app activities through mActivityFactory or
 * open links read from RemoteConfig, and a logout button asks for confirmation before calling the
 * server. A link button is hidden when its RemoteConfig value is empty. Each click reads the link
 * again from a new RemoteConfig instance instead of reusing a value captured during setup. Link
 * clicks go through launchUrl, which tries Chrome custom tabs and falls back to a web view, and
 * each click logs an analytics event. Local logout happens only after the server logout call
 * succeeds.
 */
package com.torvevex.devcomm.view.fragment

import android.text.TextUtils

import com.torvevex.customtabs.chrome.ChromeIntent
import com.torvevex.customtabs.webview.WebViewIntent
import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.preferences.AuthPref
import com.torvevex.devcomm.data.preferences.ProfileHelper
import com.torvevex.devcomm.data.retrofit.manager.ResponseManager
import com.torvevex.devcomm.data.retrofit.manager.RetrofitClient
import com.torvevex.devcomm.firebase.config.RemoteConfig
import com.torvevex.devcomm.utils.view.setVisibility
import com.torvevex.devcomm.view.activity.CoreActivity
import com.torvevex.devcomm.view.activity.HolidayListActivity
import com.torvevex.devcomm.view.activity.MeetTheTeamActivity
import com.torvevex.devcomm.view.activity.SettingActivity
import com.torvevex.devcomm.view.activity.UpdateExpertiseActivity
import com.torvevex.devcomm.view.activity.UpdatePasswordActivity
import com.torvevex.devcomm.view.activity.UpdateProfileActivity
import com.torvevex.devcomm.view.dialog.DialogListener
import com.torvevex.devcomm.view.dialogs.DialogFactory
import com.google.android.material.button.MaterialButton

class SettingsFragment : CoreFragment() {


    override fun getLayoutRes(): Int = R.layout.fragment_settings

    override fun onCreateView() {
        (activity as? CoreActivity)?.setToolbarTitle("")

        rootView.findViewById<MaterialButton>(R.id.btnAppSettings).setOnClickListener {
            mActivityFactory.startActivity(SettingActivity::class.java)
        }

        rootView.findViewById<MaterialButton>(R.id.btnLogout).setOnClickListener {
            confirmLogout()
        }

        // The charity button must pass both checks. This flag shows or hides it first, and the
        // empty-link check below can only hide it afterwards. For example, a true flag with an
        // empty link ends hidden, and a false flag with a link also ends hidden.
        val isBarodaOffice = ProfileHelper.fromBarodaOffice(mActivity)
        setVisibility(rootView.findViewById<MaterialButton>(R.id.btnCharity), isBarodaOffice)

        if (TextUtils.isEmpty(RemoteConfig(mActivity).charityFormLink)) {
            setVisibility(rootView.findViewById<MaterialButton>(R.id.btnCharity), false)
        }

        if (TextUtils.isEmpty(RemoteConfig(mActivity).privacyPolicyLink)) {
            setVisibility(rootView.findViewById<MaterialButton>(R.id.btnPrivacyPolicy), false)
        }

        if (TextUtils.isEmpty(RemoteConfig(mActivity).termsConditionLink)) {
            setVisibility(rootView.findViewById<MaterialButton>(R.id.btnTermsConditions), false)
        }

        rootView.findViewById<MaterialButton>(R.id.btnMeetTheTeam)
            .setOnClickListener {
                // Unlike the link buttons, this button logs its event before navigating.
                mFirebaseAnalyticsManager.logEvent("action_meet_the_team_click")
                mActivityFactory.startActivity(MeetTheTeamActivity::class.java)
            }

        rootView.findViewById<MaterialButton>(R.id.btnPrivacyPolicy)
            .setOnClickListener {
                launchUrl(RemoteConfig(mActivity).privacyPolicyLink)
                mFirebaseAnalyticsManager.logEvent("link_privacy_policy")
            }

        rootView.findViewById<MaterialButton>(R.id.btnTermsConditions).setOnClickListener {
            launchUrl(RemoteConfig(mActivity).termsConditionLink)
            mFirebaseAnalyticsManager.logEvent("link_terms")
        }

        rootView.findViewById<MaterialButton>(R.id.btnCharity).setOnClickListener {
            launchUrl(RemoteConfig(mActivity).charityFormLink)
            mFirebaseAnalyticsManager.logEvent("link_charity_sheet")
        }

        if (TextUtils.isEmpty(RemoteConfig(mActivity).companyRulesLink)) {
            setVisibility(rootView.findViewById<MaterialButton>(R.id.btnCompanyRules), false)
        }

        rootView.findViewById<MaterialButton>(R.id.btnCompanyRules).setOnClickListener {
            launchUrl(RemoteConfig(mActivity).companyRulesLink)
            mFirebaseAnalyticsManager.logEvent("link_company_rules")
        }

        rootView.findViewById<MaterialButton>(R.id.btnHoliday).setOnClickListener {
            mActivityFactory.startActivity(HolidayListActivity::class.java)
        }

        rootView.findViewById<MaterialButton>(R.id.btnUpdatePassword).setOnClickListener {
            mActivityFactory.startActivity(UpdatePasswordActivity::class.java)
        }

        rootView.findViewById<MaterialButton>(R.id.btnUpdateProfile).setOnClickListener {
            mActivityFactory.startActivity(UpdateProfileActivity::class.java)
        }

        rootView.findViewById<MaterialButton>(R.id.btnUpdateExpertise).setOnClickListener {
            mActivityFactory.startActivity(UpdateExpertiseActivity::class.java)
        }

        rootView.findViewById<MaterialButton>(R.id.btnAboutUs).setOnClickListener {
            // This call goes straight to the custom-tab builder, so the web-view fallback in
            // launchUrl does not cover this button.
            ChromeIntent.Builder(mActivity)
                .launchUrl("https://www.vendor.example/about")
        }
    }

    // Falls back to an in-app web view when Chrome custom tabs can't open the link
    private fun launchUrl(url: String) {
        // Any exception from the custom-tab launch switches to the web-view path. An exception
        // thrown by the web-view launch itself is not caught and reaches the click handler.
        try {
            ChromeIntent.Builder(activity)
                .launchUrl(url)
        } catch (e: Exception) {
            WebViewIntent.Builder(activity)
                .launchUrl(url)
        }
    }

    private fun confirmLogout() {
        DialogFactory.showLogoutDialog(requireActivity(), object : DialogListener {
            override fun onClick(result: Boolean) {
                // Declining the dialog does nothing, and only a confirmed result starts the server
                // call.
                if (result) {
                    val call = RetrofitClient.getProfileService().logout()
                    // AuthPref.logout runs only in the success listener, so the local session is
                    // kept when the server call fails. The returned entity is not used.
                    ResponseManager(mActivity).handleCall(call)
                        .addOnSuccessListener { entity ->
                            AuthPref.logout(mActivity)
                        }
                }
            }
        })
    }
}
