/*
 * Shows one employee profile: photo, name, position, tabbed details and an action menu. A button
 * either opens profile editing for the signed-in user or saves the contact to the device address
 * book. The contact id comes from a view link or an extra, or falls back to the signed-in user's
 * id. loadContact reads the contact from the local repository and finishes the activity when none
 * is found. Saving and vCard sharing look the number up in device contacts, which needs
 * READ_CONTACTS; without it a permission request starts and the lookup reports no match. Contact
 * sync events reload the profile.
 */
package com.torvevex.devcomm.view.activity

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.ContactsContract
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityOptionsCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.torvevex.devcomm.R
import com.torvevex.devcomm.constants.EmployeeConstant
import com.torvevex.devcomm.data.database.RepositoryFactory
import com.torvevex.devcomm.data.database.entity.Contact
import com.torvevex.devcomm.data.database.repo.ContactRepo
import com.torvevex.devcomm.data.firestore.FirestoreFactory
import com.torvevex.devcomm.data.firestore.model.AppUserModel
import com.torvevex.devcomm.data.preferences.ProfileHelper
import com.torvevex.devcomm.events.AppSyncEvent
import com.torvevex.devcomm.firebase.analytics.FirebaseAnalyticsManager
import com.torvevex.devcomm.receiver.action.NotificationActionReceiver
import com.torvevex.devcomm.services.BaseJobIntentService
import com.torvevex.devcomm.tools.isDefaultImageUrl
import com.torvevex.devcomm.tools.setImageResource
import com.torvevex.devcomm.utils.view.ActivityFactory
import com.torvevex.devcomm.utils.view.setVisibility
import com.torvevex.devcomm.utils.view.showToast
import com.torvevex.devcomm.view.adapter.ProfilePagerAdapter
import com.torvevex.devcomm.view.dialog.OfficeIdCardDialog
import com.torvevex.devcomm.view.dialogs.DialogFactory
import com.torvevex.devcomm.widget.OnTouchMultipleTapListener
import com.google.android.gms.tasks.Task
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermission

import java.io.ByteArrayOutputStream

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

const val BUNDLE_KEY_PROFILE_ID = "id"

class ProfileActivity : CoreActivity(), AppBarLayout.OnOffsetChangedListener {

    override fun getLayoutRes(): Int {
        return R.layout.activity_profile
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // With the activity reused, the new intent's id replaces the old one and the screen loads
        // again; getIntent still returns the first intent because setIntent is not called.
        handleIntent(intent)
    }

    companion object {
        const val VIEW_NAME_HEADER_IMAGE = "detail:header:image"
        const val VIEW_NAME_HEADER_TITLE = "detail:header:title"
        const val EXTRA_CONTACT_ID = "extras.contact_id"

        /**
         * JvmOverloads gives Java callers overloads without the trailing defaulted arguments.
         * Nothing is started when the id is not in the local contact repository, and the caller
         * gets no signal of that.
         */
        @JvmOverloads
        fun startActivity(
            activity: Activity,
            contactId: Long,
            clearStack: Boolean = false,
            options: ActivityOptionsCompat? = null
        ) {
            val contact =
                RepositoryFactory.getContactRepository(activity).getContactById(contactId)
            if (contact != null) {
                val args = Bundle()
                // Only the id goes in the extras; loadContact reads the contact again from the
                // repository.
                args.putLong(EXTRA_CONTACT_ID, contactId)
                val activityFactory = ActivityFactory(activity)
                activityFactory.startActivity(
                    ProfileActivity::class.java,
                    args,
                    clearStack,
                    options
                )
            }
        }
    }

    /**
     * Set in handleIntent and used by setPrimaryClip; calling setPrimaryClip before handleIntent
     * throws because the property is lateinit.
     */
    lateinit var clipboardManager: ClipboardManager
    /**
     * 0 means no id yet; handleIntent swaps it for the signed-in user's id before loading.
     */
    var mContactId: Long = 0
    private var mContact: Contact? = null
    var menuItemStar: MenuItem? = null
    private lateinit var contactRepository: ContactRepo

    override fun onCreate() {
        val toolbarHeader = findViewById<RelativeLayout>(R.id.rlToolbarCustomView)
        toolbarHeader.visibility = View.GONE
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        handleIntent(intent)
    }

    fun handleIntent(intent: Intent?) {
        clipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        // A view link takes priority over extras. Link ids are logged as a contact search, and
        // extra ids as a profile view.
        if (intent != null && Intent.ACTION_VIEW == intent.action && intent.data != null) {
            // The contact id is the last segment of the link path
            val appLinkData = intent.data
            // The id is everything after the last slash of the encoded path. For example,
            // "/profile/42" has its last slash at index 8, so the substring from 9 is "42" and the
            // id is 42. A trailing slash or a non-numeric tail gives 0.
            mContactId =
                appLinkData!!.encodedPath!!
                    .substring(appLinkData.encodedPath!!.lastIndexOf("/") + 1)
                    .toLongOrNull() ?: 0L
            val bundle = Bundle()
            bundle.putLong("user_id", mContactId)
            mFirebaseAnalyticsManager.logEvent("search_contact", bundle)
        } else if (intent?.extras != null) {
            val bundle = Bundle()
            if (intent.extras != null) {
                mContactId = intent.extras!!.getLong(EXTRA_CONTACT_ID, 0)
            }
            if (mContactId == 0L) {
                mContactId = ProfileHelper.getUserId(this)
                bundle.putBoolean("self", true)
            }
            bundle.putLong("user_id", mContactId)
            mFirebaseAnalyticsManager.logEvent("view_profile", bundle)
        }
        // Covers an intent with neither link data nor extras, and a link whose tail gave 0, so
        // both open the signed-in user's profile.
        if (mContactId == 0L) mContactId = ProfileHelper.getUserId(this)
        loadContact(mContactId)
    }

    private fun loadContact(contactId: Long) {
        // The button label and icon are set before the lookup, so they change even when the
        // contact is missing and the activity then finishes.
        if (ProfileHelper.isSelf(this, contactId)) {
            findViewById<ExtendedFloatingActionButton>(R.id.fabAddContact)
                .setText(R.string.action_edit)
            findViewById<ExtendedFloatingActionButton>(R.id.fabAddContact)
                .setIconResource(R.drawable.ic_edit)
        } else {
            findViewById<ExtendedFloatingActionButton>(R.id.fabAddContact)
                .setText(R.string.action_save)
            findViewById<ExtendedFloatingActionButton>(R.id.fabAddContact)
                .setIconResource(R.drawable.outline_person_add_24)
        }
        contactRepository = RepositoryFactory.getContactRepository(this)
        val contact = contactRepository.getContactById(contactId)
        // The birthday animation is hidden at the start of every load and shown only when today is
        // the contact's birthday.
        findViewById<LottieAnimationView>(R.id.lottieBirthday).setVisibility(false)
        if (contact != null) {
            mContact = contact
            // With a default image URL, the image view is hidden and the app bar collapsed, so no
            // empty header space is left.
            findViewById<AppCompatImageView>(R.id.imgProfile).setImageResource(
                mContact?.image
            )
            if (!isDefaultImageUrl(mContact?.image)) {
                findViewById<LinearLayout>(R.id.lytProfile).setVisibility(true)
                findViewById<AppCompatImageView>(R.id.imgProfile).setVisibility(true)
                findViewById<AppCompatImageView>(R.id.imgProfile).setImageResource(
                    mContact?.image
                )
            } else {
                findViewById<AppBarLayout>(R.id.appbar_profile).setExpanded(false)
                findViewById<LinearLayout>(R.id.lytProfile).setVisibility(false)
                findViewById<AppCompatImageView>(R.id.imgProfile).setVisibility(false)
            }
            val viewPager = findViewById<ViewPager>(R.id.viewPagerProfile)
            // The pager gets a fresh adapter on every load, so a reload from a sync event rebuilds
            // the tabs for the same id.
            viewPager.adapter = ProfilePagerAdapter(this, contactId, supportFragmentManager)
            val tabLayout = findViewById<TabLayout>(R.id.tabLayoutProfile)
            tabLayout.setupWithViewPager(findViewById<ViewPager>(R.id.viewPagerProfile))
            findViewById<AppCompatTextView>(R.id.tvName).text = mContact?.fullName
            findViewById<AppCompatTextView>(R.id.tvPosition).text = mContact?.designation
            findViewById<AppBarLayout>(R.id.appbar_profile).addOnOffsetChangedListener(this)
            findViewById<ExtendedFloatingActionButton>(R.id.fabAddContact).setOnClickListener {
                // isSelf is checked again at click time against the captured id.
                if (ProfileHelper.isSelf(this@ProfileActivity, contactId)) {
                    mActivityFactory.startActivity(
                        UpdateProfileActivity::class.java
                    )
                } else {
                    // mContact is assigned above before this listener exists and is never cleared,
                    // so the assertion holds here.
                    addContact(mContact!!)
                }
            }
            findViewById<AppCompatImageView>(R.id.imgProfile).setOnClickListener(
                View.OnClickListener { v: View? ->
                    loadFullScreenImage(
                        mContact!!
                    )
                })
            if (EmployeeConstant.isBirthdayToday(mContact)) {
                findViewById<LottieAnimationView>(R.id.lottieBirthday).setVisibility(true)
            }
            // Triple tap on the name shows the user info dialog
            findViewById<AppCompatTextView>(R.id.tvName).setOnTouchListener(object :
                OnTouchMultipleTapListener() {
                public override fun onMultipleTapEvent(event: MotionEvent?, taps: Int) {
                    if (event != null && event.action == MotionEvent.ACTION_UP) {
                        // taps counts successive taps reported by the listener. The dialog opens
                        // on the lift of the third or any later tap, and showUserInfo still
                        // returns early unless developer mode is on.
                        if (taps >= 3) {
                            showUserInfo(contact)
                        }
                    }
                }
            })
        } else {
            // An id with no stored contact closes the screen, including a link to an unknown id.
            finish()
        }
    }

    private fun showUserInfo(contact: Contact) {
        // Without developer mode the call does nothing, whether it comes from the triple tap or
        // the menu.
        if (!ProfileHelper.isDeveloperModeEnabled(mActivity)) return
        val progressDialog = DialogFactory.getProgressDialog(mActivity)
        progressDialog.show()
        // The progress dialog is hidden whether the fetch succeeds or fails; on failure the info
        // dialog shows the stored contact's toString instead.
        FirestoreFactory.getAppUserController(mActivity).getById(contact.id)
            .addOnCompleteListener { task: Task<AppUserModel> ->
                progressDialog.hide()
                if (task.isSuccessful) {
                    DialogFactory.showInfoDialog(
                        mActivity,
                        contact.fullName, EmployeeConstant
                            .getAppUserModelInfo(task.result!!)
                    )
                } else {
                    DialogFactory.showInfoDialog(
                        mActivity,
                        contact.fullName, contact.toString()
                    )
                }
            }
    }

    /**
     * The clip label names the copied item in both the analytics event and the snackbar, for
     * example a label of Email shows "Email copied".
     */
    fun setPrimaryClip(clipData: ClipData) {
        clipboardManager.setPrimaryClip(clipData)
        val bundle = Bundle()
        bundle.putString("clipboard_item", clipData.description.label as String?)
        FirebaseAnalyticsManager(mActivity).logEvent("copy_clipboard", bundle)
        Snackbar.make(
            findViewById(R.id.fabAddContact),
            "${clipData.description.label} copied", Snackbar.LENGTH_SHORT
        ).show()
    }

    private fun loadFullScreenImage(contact: Contact) {
        val args = Bundle()
        args.putString(ImageActivity.EXTRA_IMAGE, contact.image)
        args.putString(ImageActivity.EXTRA_FULL_NAME, contact.fullName)
        mActivityFactory.startActivity(ImageActivity::class.java, args)
    }

    private fun addContact(contact: Contact) {
        loadContactIntent(contact)
    }

    private fun loadContactIntent(contact: Contact) {
        // A contact with no phone stops here before any lookup or image load starts.
        val number = contact.phone ?: run {
            showToast("Phone number not found")
            return
        }
        // A device contact with the same number stops the save. Without READ_CONTACTS this check
        // is false, a permission request starts, and saving continues.
        if (contactExists(number)) {
            Snackbar.make(
                findViewById(R.id.fabAddContact),
                R.string.msg_contact_already, Snackbar.LENGTH_SHORT
            ).show()
            return
        }
        val data = ArrayList<ContentValues>()
        // Rows are built only when Glide delivers the bitmap, so the insert screen opens later.
        // Only onResourceReady is overridden, so nothing else continues the flow.
        Glide.with(this).asBitmap().load(contact.image).into(object :
            SimpleTarget<Bitmap>() {
            override fun onResourceReady(
                resource: Bitmap,
                transition: Transition<in Bitmap>?
            ) {
                // Each ContentValues is one data row for the insert screen: the photo, then the
                // hire date as an event of type other, then the birthday event, in that order.
                var row = ContentValues()
                row.put(
                    ContactsContract.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
                )
                row.put(
                    ContactsContract.CommonDataKinds.Photo.PHOTO, bitmapToByteArray(
                        resource
                    )
                )
                data.add(row)
                row = ContentValues()
                row.put(
                    ContactsContract.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE
                )
                row.put(
                    ContactsContract.CommonDataKinds.Event.START_DATE,
                    contact.hireDate
                )
                row.put(
                    ContactsContract.CommonDataKinds.Event.TYPE,
                    ContactsContract.CommonDataKinds.Event.TYPE_OTHER
                )
                row.put(ContactsContract.CommonDataKinds.Event.LABEL, "Joining Date @ExampleCorp")
                data.add(row)
                row = ContentValues()
                row.put(
                    ContactsContract.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE
                )
                row.put(
                    ContactsContract.CommonDataKinds.Event.START_DATE,
                    contact.birthDate
                )
                row.put(
                    ContactsContract.CommonDataKinds.Event.TYPE,
                    ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY
                )
                data.add(row)
                startContactIntent(contact, data)
            }
        })
    }

    private fun startContactIntent(contact: Contact, data: ArrayList<ContentValues>) {
        val bundle = Bundle()
        bundle.putString("contact", contact.fullName)
        FirebaseAnalyticsManager(mActivity).logEvent("contact_add", bundle)
        val intent = Intent(Intent.ACTION_INSERT)
        // CLEAR_TOP is added only from Android M (API 23) up; in both cases the contact editor is
        // kept out of the history stack.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intent.flags =
                Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        } else {
            intent.flags =
                Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
        }
        // The RawContacts content type asks for the system insert-contact screen. The extras
        // prefill name, work and home email, mobile phone, company and job title, and DATA adds
        // the photo and event rows.
        intent.type = ContactsContract.RawContacts.CONTENT_TYPE
        intent.putExtra(ContactsContract.Intents.Insert.NAME, contact.fullName)
            .putExtra(ContactsContract.Intents.Insert.EMAIL, contact.email)
            .putExtra(
                ContactsContract.Intents.Insert.EMAIL_TYPE,
                ContactsContract.CommonDataKinds.Email.TYPE_WORK
            )
            .putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL, contact.gmailId)
            .putExtra(
                ContactsContract.Intents.Insert.SECONDARY_EMAIL_TYPE,
                ContactsContract.CommonDataKinds.Email.TYPE_HOME
            )
            .putExtra(ContactsContract.Intents.Insert.PHONE, contact.phone)
            .putExtra(
                ContactsContract.Intents.Insert.PHONE_TYPE,
                ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE
            )
            .putExtra(ContactsContract.Intents.Insert.COMPANY, "ExampleCorp")
            .putExtra(ContactsContract.Intents.Insert.JOB_TITLE, contact.designation)
            .putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data)
        startActivity(intent)
    }

    private fun bitmapToByteArray(bitmap: Bitmap): ByteArray {
        val stream = ByteArrayOutputStream()
        // For lossless PNG the quality value has no effect; the whole bitmap is encoded into
        // memory.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
        return stream.toByteArray()
    }

    /**
     * The title shows only when the app bar is fully collapsed. verticalOffset runs from 0 down to
     * minus the total scroll range, so with a range of 300, an offset of -300 shows the name and
     * -299 clears it.
     */
    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        val maxScroll = Math.abs(verticalOffset)
        if (appBarLayout != null && maxScroll == appBarLayout.totalScrollRange) {
            supportActionBar!!.setTitle(mContact?.fullName)
        } else {
            supportActionBar!!.setTitle("")
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every item returns true, including ids not listed, so no selection reaches the
        // superclass.
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            // The boolean picks the occasion: true for a birthday greeting, false for a work
            // anniversary. Each is sent for mContactId by SMS, chat message or email.
            R.id.action_birthday_sms -> NotificationActionReceiver.sendSMSMessage(mActivity, true, mContactId)
            R.id.action_birthday_whatsapp -> NotificationActionReceiver.sendMessage(mActivity, true, mContactId)
            R.id.action_birthday_email -> NotificationActionReceiver.sendEmailMessage(mActivity, true, mContactId)
            R.id.action_work_anniversary_sms -> NotificationActionReceiver.sendSMSMessage(mActivity, false, mContactId)
            R.id.action_work_anniversary_whatsapp -> NotificationActionReceiver.sendMessage(mActivity, false, mContactId)
            R.id.action_work_anniversary_email -> NotificationActionReceiver.sendEmailMessage(
                mActivity, false,
                mContactId
            )
            // This item is made visible only in developer mode, by onPrepareOptionsMenu.
            R.id.action_info -> showUserInfo(mContact!!)
            // Without READ_CONTACTS the plain-text share is used directly, so no permission
            // request is started from here.
            R.id.action_share -> if (TedPermission.isGranted(
                    this@ProfileActivity,
                    Manifest.permission.READ_CONTACTS
                )
            ) {
                shareContact()
            } else {
                shareNormalData()
            }
            R.id.action_id_card -> OfficeIdCardDialog().show(
                supportFragmentManager,
                "OfficeIdCard"
            )
        }
        return true
    }

    /**
     * A vCard is shared only when the number is in device contacts and has a lookup key.
     * Otherwise, and on a SecurityException, the text summary is shared. The analytics event
     * records which path ran, but it is not logged on the missing-phone or exception paths.
     */
    private fun shareContact() {
        val bundle = Bundle()
        bundle.putString("feature", "share_contact")
        try {
            if (null == mContact?.phone) {
                showToast("Phone number not found")
                return
            }
            var uri: Uri
            // The number is looked up twice, once to check it exists and again for the key; each
            // lookup opens and closes its own cursor.
            if (contactExists(mContact?.phone!!) && getContactLookupKey(
                    mContact?.phone!!
                ) != null
            ) {
                bundle.putString("share_contact_via", "vCard")
                val lookupKey =
                    getContactLookupKey(mContact?.phone!!)
                // Appending the lookup key to the vCard URI lets the receiving app read that
                // contact's vCard from the contacts provider.
                uri = Uri.withAppendedPath(
                    ContactsContract.Contacts.CONTENT_VCARD_URI,
                    lookupKey
                )
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "text/x-vcard"
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, mContact?.fullName)
                startActivity(shareIntent)
            } else {
                bundle.putString("share_contact_via", "text")
                shareNormalData()
            }
            mFirebaseAnalyticsManager.logEvent("contact_share", bundle)
        } catch (e: SecurityException) {
            e.printStackTrace()
            shareNormalData()
        }
    }

    private fun shareNormalData() {
        // Null fields appear as the text null, so a contact with no home email ends with
        // "Email(Home): null".
        val shareSub = StringBuilder()
            .append(mContact?.fullName).append("\n")
            .append(String.format("Designation: %s", mContact?.designation)).append("\n")
            .append(String.format("Mobile: %s", mContact?.phone)).append("\n")
            .append(String.format("Email(Work): %s", mContact?.email)).append("\n")
            .append(String.format("Email(Home): %s", mContact?.gmailId))
        val myIntent = Intent()
        myIntent.action = Intent.ACTION_SEND
        myIntent.type = "text/plain"
        myIntent.putExtra(Intent.EXTRA_TEXT, shareSub.toString())
        startActivity(myIntent)
    }

    private fun getContactLookupKey(number: String): String? {
        val cursor = getCursor(number)
        // use closes the cursor after reading. The result is null when permission is missing or no
        // row matches.
        return cursor?.use {
            if (it.moveToFirst()) {
                it.getString(it.getColumnIndex(ContactsContract.Data.LOOKUP_KEY))
            } else null
        }
    }

    /**
     * Returns an open cursor that the caller must close, or null without READ_CONTACTS. In that
     * case it starts a permission request and returns at once. On a grant it runs the lookup again
     * and closes the result, so the action that needed it is not resumed.
     */
    fun getCursor(number: String): Cursor? {
        var cursor: Cursor? = null
        if (TedPermission.isGranted(this@ProfileActivity, Manifest.permission.READ_CONTACTS)) {
            // Uri.encode keeps characters such as + and spaces inside one path segment of the
            // PhoneLookup filter URI.
            val lookupUri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number)
            )
            val projection = arrayOf<String?>(
                ContactsContract.PhoneLookup.LOOKUP_KEY,
                ContactsContract.PhoneLookup._ID,
                ContactsContract.PhoneLookup.NUMBER,
                ContactsContract.PhoneLookup.DISPLAY_NAME
            )
            cursor = contentResolver.query(lookupUri, projection, null, null, null)
        } else {
            TedPermission.with(this).setPermissionListener(object : PermissionListener {
                override fun onPermissionGranted() {
                    getCursor(number)?.close()
                }

                override fun onPermissionDenied(deniedPermissions: List<String>) {
                    Snackbar.make(
                        findViewById<ExtendedFloatingActionButton>(R.id.fabAddContact),
                        "Permission Denied\n$deniedPermissions", Snackbar.LENGTH_SHORT
                    ).show()
                }
            })
                .setDeniedMessage("You have rejected READ_CONTACTS permission so you can not use this feature\n\nPlease turn on permission at [Setting] > [Permission]")
                .setPermissions(Manifest.permission.READ_CONTACTS)
                .check()
        }
        return cursor
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.employee, menu)
        return true
    }

    /**
     * Items are only ever made visible here, never hidden. The birthday and anniversary groups
     * follow today's date for mContact, and the ID card appears only on the user's own profile.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        if (ProfileHelper.isDeveloperModeEnabled(mActivity)) {
            if (menu != null) {
                val actionInfo = menu.findItem(R.id.action_info)
                actionInfo?.setVisible(true)
            }
        }
        if (EmployeeConstant.isBirthdayToday(mContact)) {
            if (menu != null) {
                val actionBirthday = menu.findItem(R.id.action_birthday)
                actionBirthday?.setVisible(true)
            }
        }
        if (EmployeeConstant.isWorkAnniversaryToday(mContact)) {
            if (menu != null) {
                val actionWorkAnniversary = menu.findItem(R.id.action_work_anniversary)
                actionWorkAnniversary?.setVisible(true)
            }
        }
        if (mContact != null && mContact?.id == ProfileHelper.getUserId(mActivity)) {
            if (menu != null) {
                val actionIdCard = menu.findItem(R.id.action_id_card)
                actionIdCard?.setVisible(true)
            }
        }
        return true
    }

    private fun contactExists(number: String): Boolean {
        val cursor = getCursor(number)
        // No cursor, as when permission is missing, counts as not found.
        if (cursor != null) {
            cursor.use {
                return it.moveToFirst()
            }
        }
        return false
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: AppSyncEvent) {
        val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipeDashboard)
        // findViewById gives null when the layout has no such view, hence the safe call.
        swipeRefreshLayout?.setRefreshing(false)
        // Only a contact sync reloads, which re-reads the contact and rebuilds the header and
        // tabs.
        if (event.action == BaseJobIntentService.EVENT_CONTACT_SYNC) {
            loadContact(mContactId)
        }
    }

}
