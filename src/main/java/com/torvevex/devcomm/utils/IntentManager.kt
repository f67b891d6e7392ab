/*
 * Starts other apps for contact actions: email, SMS, the dialer, web links, chat and social apps,
 * maps and the app store page. Each public method builds one implicit Intent from its arguments
 * and starts it through the wrapped context, which is the only shared state. A missing handler is
 * met in one of two ways: by catching the failure and showing a toast, or by checking first with
 * resolveActivity or isPackageInstalled and sending the user to the store page of the missing
 * package.
 */
package com.torvevex.devcomm.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.telephony.PhoneNumberUtils
import android.widget.Toast
import androidx.core.app.ShareCompat
import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.database.entity.Contact
import com.torvevex.networklib.utils.NetworkUtils

class IntentManager(private val mContext: Context) : ContextWrapper(mContext) {

    /**
     * Shared toast for the methods that catch ActivityNotFoundException.
     */
    private fun showError() {
        Toast.makeText(mContext, R.string.error_no_app_intent, Toast.LENGTH_SHORT).show()
    }

    /**
     * With an Activity, opens a chooser of apps that accept the message/rfc822 type. Otherwise it
     * sends ACTION_SENDTO with a bare mailto: URI, so only mail apps match, and the address
     * travels in EXTRA_EMAIL. Returns true once the start call returns, and false after the toast
     * when no app can handle it.
     */
    fun startEmailIntent(emailAddress: String, subject: String? = null,
                         message: String? = null): Boolean {
        try {
            if (mContext is Activity) {
                val shareBuilder = ShareCompat.IntentBuilder.from(mContext)
                        .setType("message/rfc822")
                        .addEmailTo(emailAddress)
                        .setChooserTitle("Select Mail Client")
                // A null message or subject is left out of the intent.
                message?.let {
                    shareBuilder.setText(message)
                }
                subject?.let {
                    shareBuilder.setSubject(subject)
                }
                shareBuilder.startChooser()
            } else {
                val emailIntent = Intent(Intent.ACTION_SENDTO)
                emailIntent.data = Uri.parse("mailto:")
                subject?.let {
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
                }
                message?.let {
                    emailIntent.putExtra(Intent.EXTRA_TEXT, message)
                }
                // EXTRA_EMAIL takes an array of addresses, hence the one-element array.
                emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(emailAddress))
                mContext.startActivity(emailIntent)
            }
            return true
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            showError()
        }

        return false
    }

    /**
     * The number goes in the smsto: URI. A message is put under both "sms_body" and EXTRA_TEXT, so
     * an app that reads either key gets the text.
     */
    fun startSMSIntent(phoneNumber: String, message: String? = null): Boolean {
        try {
            val smsIntent = Intent(Intent.ACTION_SENDTO)
            smsIntent.data = Uri.parse("smsto:$phoneNumber")
            message?.let {
                smsIntent.putExtra("sms_body", message)
                smsIntent.putExtra(Intent.EXTRA_TEXT, message)
            }

            mContext.startActivity(smsIntent)
            return true
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            showError()
            return false
        }

    }

    /**
     * ACTION_DIAL only fills the number into the dialer; the user still places the call.
     */
    fun startDialCallIntent(phoneNumber: String): Boolean {
        try {
            val callIntent = Intent(Intent.ACTION_DIAL)
            callIntent.data = Uri.parse("tel:$phoneNumber")
            mContext.startActivity(callIntent)
            return true
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            showError()
            return false
        }

    }

    fun startWebIntent(url: String): Boolean {
        try {
            val intent = Intent(Intent.ACTION_VIEW, getLinkUri(url))
            mContext.startActivity(intent)
            return true
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            showError()
            return false
        }

    }

    /**
     * Tries the app pinned by package name, with the url wrapped in its link scheme. Any
     * exception, not only a missing app, falls back to startWebIntent with the plain url.
     */
    fun startFacebookIntent(url: String): Boolean {
        try {
            val uri = Uri.parse("fb://facewebmodal/f?href=$url")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.setPackage("com.facebook.katana")
            mContext.startActivity(intent)
        } catch (ex: Exception) {
            startWebIntent(url)

        }

        return false
    }

    /**
     * Uses whatsappNumber, or else phone; if both are null or blank, it returns without any
     * feedback.
     */
    fun startWhatsAppIntent(contact: Contact, message: String? = null) {
        var phoneNumber: String? = contact.whatsappNumber
        if (phoneNumber == null || phoneNumber.isBlank()) {
            phoneNumber = contact.phone
        }
        if (phoneNumber == null || phoneNumber.isBlank()) {
            return
        }

        // Separators are stripped before the length test. For example, "555-123-4567" becomes
        // "5551234567", which is ten characters, so it gets a prefix chosen by officeLocation;
        // longer numbers are used as they are.
        phoneNumber = PhoneNumberUtils.stripSeparators(phoneNumber)
        if (phoneNumber.length <= 10) {
            phoneNumber = if (contact.officeLocation == "2") "91$phoneNumber" else "1$phoneNumber"

        }

        // Online, it builds a https link with the number and the optional encoded message.
        // Offline, it builds an smsto: intent pinned to the package, which carries no message.
        val isInternet = NetworkUtils.isNetworkAvailable(mContext)

        val sendIntent = if (isInternet) {
            if (message != null) {
                val uri = Uri.parse("https://api.whatsapp.com/send?phone=$phoneNumber&text=${Uri.encode(message)}")
                Intent(Intent.ACTION_VIEW, uri)
            } else {
                val uri = Uri.parse("https://api.whatsapp.com/send?phone=$phoneNumber")
                Intent(Intent.ACTION_VIEW, uri)
            }
        } else {
            val uri = Uri.parse("smsto:$phoneNumber")
            val smsIntent = Intent(Intent.ACTION_SENDTO, uri)
            smsIntent.setPackage("com.whatsapp")
            smsIntent
        }

        // NEW_TASK lets the start succeed when mContext is not an Activity.
        sendIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // If nothing resolves the intent, the user gets a toast and is sent to the store page
        // instead.
        if (sendIntent.resolveActivity(mContext.packageManager) == null) {
            Toast.makeText(mContext, "WhatsApp is not installed on your device!", Toast.LENGTH_SHORT).show()
            startPlayStoreIntent("com.whatsapp")
            return
        }

        mContext.startActivity(sendIntent)
    }

    /**
     * Checks the package first; if it is present, it opens a chat deep link addressed to the
     * email, otherwise it shows a toast and opens the store page.
     */
    fun startMSTeamsIntent(email: String) {
        val packageName = "com.microsoft.teams"

        val flag = isPackageInstalled(mContext, packageName)

        if (flag) {
            val uri = Uri.parse("msteams://teams.microsoft.com/l/chat/0/0?users=$email")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            mContext.startActivity(intent)
            return
        }

        Toast.makeText(mContext, "Microsoft Teams is not installed on your device!", Toast.LENGTH_SHORT).show()
        startPlayStoreIntent(packageName)
    }

    /**
     * Same flow as startMSTeamsIntent, with the username placed in a chat URI.
     */
    fun startSkypeIntent(username: String) {
        val packageName = "com.skype.raider"

        val flag = isPackageInstalled(mContext, packageName)

        if (flag) {
            val uri = Uri.parse("skype:$username?chat")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            mContext.startActivity(intent)
            return
        }

        Toast.makeText(mContext, "Skype is not installed on your device!", Toast.LENGTH_SHORT).show()
        startPlayStoreIntent(packageName)
    }

    fun openAddressInGoogleMap(address: String) {
        try {
            // "geo:0,0" with a q parameter searches for the address in the pinned maps package;
            // characters such as # and & are encoded so that they don't cut the address.
            // Any failure, including no such app, is only logged.
            val gmmIntentUri = Uri.parse("geo:0,0?q=${Uri.encode(address, " ,\n")}")
            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
            mapIntent.setPackage("com.google.android.apps.maps")
            mContext.startActivity(mapIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package, which becomes false.
     */
    private fun isPackageInstalled(context: Context, packageName: String): Boolean {
        return try {
            context.packageManager.getPackageInfo(packageName, 0) != null
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }

    }

    fun startPlayStoreIntent() {
        startPlayStoreIntent(mContext.packageName)
    }

    /**
     * When no app handles market: URIs, only a long toast is shown.
     */
    fun startPlayStoreIntent(packageName: String) {

        val uri = Uri.parse("market://details?id=$packageName")
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        goToMarket.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        if (goToMarket.resolveActivity(mContext.packageManager) != null) {
            mContext.startActivity(goToMarket)
        } else {
            Toast.makeText(mContext, "Play store is not installed", Toast.LENGTH_LONG).show()
        }
    }

    companion object {

        /**
         * Makes a new instance on each call; nothing is cached.
         */
        fun getInstance(context: Context): IntentManager {
            return IntentManager(context)
        }

        fun getLinkUri(link: String?): Uri? {
            if (link != null) {
                val linkUrl = if (!link.startsWith("https://") && !link.startsWith("http://"))
                    "http://$link" else link
                return Uri.parse(linkUrl)
            }

            return null
        }
    }


}
