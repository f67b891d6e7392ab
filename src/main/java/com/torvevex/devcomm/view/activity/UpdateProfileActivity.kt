/*
 * Lets the signed-in user edit their stored profile and send the changes to the server. Fields are
 * filled from the contact kept by ProfileHelper, and tapping a field opens a date picker, the
 * expertise screen or an image picker. The expertise screen and the image picker both report back
 * through onActivityResult. Saving validates the form and posts a parameter map, and the local
 * contact is written to the repository only after the server call succeeds. A picked photo is
 * shown at once and uploaded separately as a multipart request.
 */
package com.torvevex.devcomm.view.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.telephony.PhoneNumberFormattingTextWatcher
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.database.RepositoryFactory
import com.torvevex.devcomm.data.database.entity.Contact
import com.torvevex.devcomm.data.network.entity.entity.BaseEntity
import com.torvevex.devcomm.data.network.entity.entity.GenericEntity
import com.torvevex.devcomm.data.network.entity.model.ExpertiseModel
import com.torvevex.devcomm.data.preferences.ProfileHelper
import com.torvevex.devcomm.data.retrofit.manager.ResponseManager
import com.torvevex.devcomm.data.retrofit.manager.RetrofitClient
import com.torvevex.devcomm.data.retrofit.services.TimeOffService
import com.torvevex.devcomm.tools.setImageResource
import com.torvevex.devcomm.utils.calendar.CalendarUtils
import com.torvevex.devcomm.utils.view.showToast
import com.torvevex.devcomm.view.dialog.DatePickerCallback
import com.torvevex.devcomm.view.dialog.DatePickerFragment
import com.github.dhaval2404.imagepicker.ImagePicker
import kotlinx.android.synthetic.main.activity_update_profile.*
import okhttp3.RequestBody
import retrofit2.Call
import java.util.Calendar
import java.util.Locale

class UpdateProfileActivity : CoreActivity(), DatePickerCallback {

    /* Expertise list */
    private val mExpertiseList: ArrayList<ExpertiseModel> = ArrayList()

    override fun getLayoutRes(): Int {
        return R.layout.activity_update_profile
    }

    /**
     * App bar setup comes first, then the fields are filled and their listeners attached, and the
     * save button is wired last.
     */
    override fun onCreate() {
        initAppBar()
        loadContactDetails()
        btnSaveProfile.setOnClickListener { validateData() }
    }

    /**
     * Load contact related details
     */
    private fun loadContactDetails() {
        /* Fetch stored profile data */
        val myContact: Contact? = ProfileHelper.getMyContact(this)

        /* Populate user details */
        edtFirstName.setText(myContact?.firstName)
        // Each field uses a safe call, so a missing contact gives every field null text and leaves
        // it empty.
        edtLastName.setText(myContact?.lastName)
        edtGmailId.setText(myContact?.gmailId)
        edtAddress.setText(myContact?.address)
        edtPhoneNumber.setText(myContact?.phone)
        edtEmeContactName.setText(myContact?.emergencyName)
        edtEmeContactRelation.setText(myContact?.emergencyRelation)
        edtEmeContactPhone.setText(myContact?.emergencyPhone)
        edtWhatsAppNumber.setText(myContact?.whatsappNumber)
        edtOtherInterests.setText(myContact?.empOtherInterest)

        // The formatters are attached after the text is set, so loaded numbers keep their stored
        // form until edited.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            edtPhoneNumber.addTextChangedListener(PhoneNumberFormattingTextWatcher(Locale.US.country))
            edtWhatsAppNumber.addTextChangedListener(PhoneNumberFormattingTextWatcher(Locale.US.country))
            edtEmeContactPhone.addTextChangedListener(PhoneNumberFormattingTextWatcher(Locale.US.country))
        }
        /* If birth date not empty, then set user defined date */
        if (myContact?.birthDate?.isNotEmpty() == true) {
            // Converts the stored yyyyMMdd value into the mddyyyy form the picker and the save
            // step expect.
            edtBirthDate.setText(
                CalendarUtils.format(
                    CalendarUtils.yyyyMMddFormat,
                    myContact.birthDate!!,
                    CalendarUtils.mddyyyyFormat
                )
            )
        }
        /* If expertise not empty, then set user defined expertise */
        if (myContact?.expert?.isNotEmpty() == true) {
            // Entries are trimmed and sorted, so " Kotlin" and "Android " show as "Android,
            // Kotlin".
            val expertList = myContact.expertise.map { it.trim() }.sorted()
            edtExpertise.setText(TextUtils.join(", ", expertList))
        }

        /* Load user profile image, if any */
        imgUserProfile.setImageResource(myContact?.image, true)

        /* Open date picker dialog */
        edtBirthDate.setOnClickListener {
            val birthDate = edtBirthDate.text.toString().trim()
            DatePickerFragment()
                .setDatePickerCallback(this)
                .disableFutureDates()
                .setDefault(birthDate, CalendarUtils.mddyyyyFormat)
                .show(this)
        }
        /* Navigate to expertise screen */
        edtExpertise.setOnClickListener {
            // Sends the current comma-joined text, but the result returns a serializable list
            // under the same key.
            val bundle = Bundle()
            bundle.putString("EXTRA_EXPERTISE", edtExpertise.text.toString())
            mActivityFactory.startActivityForResult(
                UpdateExpertiseActivity::class.java,
                bundle,
                PICK_EXPERTISE_REQ_CODE
            )
        }

        /* Open gallery to select new profile image, from device */
        imgBtnProfilePic.setOnClickListener { loadImagePicker() }
    }

    /**
     * Validate profile data
     */
    private fun validateData() {
        val firstName = edtFirstName.text.toString()
        val lastName = edtLastName.text.toString()
        val address = edtAddress.text.toString()
        val phone = edtPhoneNumber.text.toString()
        val whatsappNumber = edtWhatsAppNumber.text.toString()
        val emergencyName = edtEmeContactName.text.toString()
        val emergencyRelation = edtEmeContactRelation.text.toString()
        val emergencyPhone = edtEmeContactPhone.text.toString()

        var isValidData = true

        // Every check runs before returning, so all invalid fields show their errors together.
        if (firstName.isBlank()) {
            isValidData = false
            edtFirstName.error = getString(R.string.error_first_name)
        }
        if (lastName.isBlank()) {
            isValidData = false
            edtLastName.error = getString(R.string.error_last_name)
        }
        if (address.isBlank()) {
            isValidData = false
            edtAddress.error = getString(R.string.error_address)
        }
        // Only digits count, so "(555) 123-4567" gives 10 digits and passes, while an 11-digit
        // number with a country code fails.
        val phoneNumber = phone.filter { it.isDigit() }
        if (phone.isBlank()) {
            isValidData = false
            edtPhoneNumber.error = getString(R.string.error_phone_number)
        } else if (phoneNumber.length < 10 || phoneNumber.length > 10) {
            isValidData = false
            edtPhoneNumber.error = getString(R.string.error_invalid_phone_number)
        }
        // WhatsApp is optional, and blank passes. Like the phone check, this counts digits only,
        // so separators added by the formatter are ignored; a country code may make it longer.
        val whatsappDigits = whatsappNumber.filter { it.isDigit() }
        if (!whatsappNumber.isBlank() && whatsappDigits.length < 10) {
            isValidData = false
            edtWhatsAppNumber.error = getString(R.string.error_invalid_phone_number)
        }
        if (!isValidData) return // Request call, if data is validated

        // The contact is read again, and each value below is copied onto it through also. Those
        // copies reach the database only in the success listener. If no contact is stored, the
        // request is still sent but nothing local changes.
        val myContact = ProfileHelper.getMyContact(mActivity)
        val mParams = HashMap<String, Any>()
        mParams["user_id"] = ProfileHelper.getUserId(this)
        mParams["first_name"] = firstName.also {
            myContact?.firstName = it
        }
        mParams["last_name"] = lastName.also {
            myContact?.lastName = it
        }
        mParams["address"] = address.also {
            myContact?.address = it
        }
        mParams["phone"] = phone.also {
            myContact?.phone = it
        }
        mParams["emergency_name"] = emergencyName.also {
            myContact?.emergencyName = it
        }
        mParams["emergency_relation"] = emergencyRelation.also {
            myContact?.emergencyRelation = it
        }
        mParams["emergency_phone"] = emergencyPhone.also {
            myContact?.emergencyPhone = it
        }
        mParams["whatsapp_number"] = whatsappNumber.also {
            myContact?.whatsappNumber = it
        }
        if (mExpertiseList.isNotEmpty()) {
            // Selected ids 3 and 7 are sent as "id_3,id_7", joined without spaces.
            mParams["employee_expertise"] = TextUtils.join(",", mExpertiseList.map { "id_${it.id}" })
        }
        // Shown in CalendarUtils.mddyyyyFormat; sent and stored in the contact's yyyyMMdd form.
        val birthDate = edtBirthDate.text.toString()
        // An empty birth date is sent as an empty string, and the contact's stored date is left
        // unchanged.
        mParams["birth_date"] = if (birthDate.isEmpty()) birthDate else CalendarUtils.format(
            CalendarUtils.mddyyyyFormat, birthDate, CalendarUtils.yyyyMMddFormat
        ).also {
            myContact?.birthDate = it
        }

        val call: Call<BaseEntity> = RetrofitClient.contactService.updateProfile(mParams)

        // The contact update and the toast happen only on success. On failure the screen keeps the
        // edited text, but the stored contact is not saved.
        ResponseManager(mActivity).handleCall(call).addOnSuccessListener {
            myContact?.also { contact ->
                RepositoryFactory.getContactRepository(mActivity).updateContact(contact)
            }
            mActivity.showToast(R.string.msg_profile_updated_successfully)
        }
    }

    /**
     * Open gallery to select user profile, from device
     */
    private fun loadImagePicker() {
        // The picked image is cropped square, compressed and saved under the app's files
        // directory. The result comes back in onActivityResult with ImagePicker.REQUEST_CODE.
        ImagePicker
            .with(this)
            .cropSquare()
            .compress(2048)
            .saveDir(filesDir)
            .start()
    }

    /**
     * Initialize app bar
     */
    private fun initAppBar() {
        /* Setup toolbar back button */
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // Hides toolbar items that are not used on this screen.
        imgToolbarUserProfile.visibility = View.GONE
        frameNotifications.visibility = View.GONE

        /* Set toolbar title */
        setToolbarTitle(R.string.action_update_profile)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The two request codes select the branch, and results other than RESULT_OK are ignored.
        if (requestCode == ImagePicker.REQUEST_CODE
            && resultCode == Activity.RESULT_OK
        ) {
            val imagePath = data?.data
            if (imagePath != null) {
                /* Update image view */
                imgUserProfile.setImageResource(imagePath, true)
                /* Upload profile image */
                uploadProfilePicture(imagePath)
            }
        } else if (requestCode == PICK_EXPERTISE_REQ_CODE && resultCode == Activity.RESULT_OK) {
            val expertList = data?.getSerializableExtra("EXTRA_EXPERTISE")
            mExpertiseList.clear()
            // The list replaces any earlier selection. Titles are shown in the order received, not
            // sorted as on load.
            mExpertiseList.addAll(expertList as ArrayList<ExpertiseModel>)
            /* Selected expertise */
            val expertise = mExpertiseList.map { it.title }
            /* Set list of selected expertise */
            edtExpertise.setText(TextUtils.join(", ", expertise))
        }
    }

    /**
     * Upload profile picture to server
     */
    private fun uploadProfilePicture(imagePath: Uri) {
        val mParams = HashMap<String, RequestBody>()
        mParams["user_id"] = TimeOffService.getRequestBody(ProfileHelper.getUserId(this))
        // putAll is used because the helper returns the file part as its own map entries.
        mParams.putAll(TimeOffService.getRequestBody(this, "profile_pic", imagePath))

        val call = RetrofitClient.contactService.uploadProfilePicture(mParams)

        ResponseManager(mActivity).handleCall(call).addOnSuccessListener {
            // Only a GenericEntity response carries the new image path. The local image is updated
            // only when that path is non-null, but the server message is toasted in every case.
            if (it is GenericEntity) {
                val userId = ProfileHelper.getUserId(mActivity)
                val profileImage = it.model.profileImage
                if (profileImage != null) {
                    RepositoryFactory.getContactRepository(mActivity).updateContactImage(
                        userId, profileImage
                    )
                }
            }
            mActivity.showToast(it.message)
        }
    }

    override fun onDateSelected(calendar: Calendar) {
        // The date is written in display format and converted to yyyyMMdd when saving.
        val date = CalendarUtils.format(calendar.time, CalendarUtils.mddyyyyFormat)
        edtBirthDate.setText(date)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar back arrow closes the screen without saving.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        /**
         * Must differ from ImagePicker.REQUEST_CODE, or onActivityResult would route an expertise
         * result into the image branch.
         */
        private const val PICK_EXPERTISE_REQ_CODE = 102
    }
}
