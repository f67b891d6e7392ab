/*
 * Signs a user in. The form is validated and completed, the credentials plus device info are
 * posted to the auth service, and a successful reply is stored before MainActivity opens. The
 * activity is its own click listener for the sign-in button, its own ResponseListener for the
 * login reply and its own app-bar offset listener for the collapsing title. isValidForm writes
 * email and password, and loginAsync and onResponse read them, so validation must run before both.
 */
package com.torvevex.devcomm.view.activity

import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.Glide
import com.torvevex.devcomm.R
import com.torvevex.devcomm.constants.AppConstants
import com.torvevex.devcomm.data.database.RepositoryFactory
import com.torvevex.devcomm.data.network.entity.entity.BaseEntity
import com.torvevex.devcomm.data.network.entity.entity.LoginEntity
import com.torvevex.devcomm.data.preferences.AppPref
import com.torvevex.devcomm.data.preferences.AuthPref
import com.torvevex.devcomm.data.preferences.ProfileHelper
import com.torvevex.devcomm.data.retrofit.manager.ResponseManager
import com.torvevex.devcomm.data.retrofit.manager.RetrofitPublicClient
import com.torvevex.devcomm.firebase.analytics.FirebaseAnalyticsManager
import com.torvevex.devcomm.tools.AlarmEventManager
import com.torvevex.devcomm.utils.DeviceUtil
import com.torvevex.networklib.listener.ResponseListener
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.button.MaterialButton
import com.google.firebase.analytics.FirebaseAnalytics
import com.rengwuxian.materialedittext.MaterialEditText
import kotlin.math.abs

class LoginActivity : CoreActivity(),
    View.OnClickListener,
    ResponseListener<BaseEntity>,
    AppBarLayout.OnOffsetChangedListener {

    /**
     * These hold the last validated form values; the email may carry an appended domain.
     */
    private var email = ""
    private var password = ""

    override fun getLayoutRes() = R.layout.activity_login

    override fun onCreate() {
        setSupportActionBar(findViewById(R.id.toolbarLogin))
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        // Starts the animated logo 250 ms after creation and skips it if the activity has been
        // destroyed in the meantime.
        Handler().postDelayed({
            if (!isDestroyed) {
                Glide.with(applicationContext).asGif()
                    .load(R.drawable.dd_anim_logo)
                    .into(findViewById<AppCompatImageView>(R.id.imgDDLogo))
            }
        }, 250)

        findViewById<MaterialButton>(R.id.btnSignIn).setOnClickListener(this)

        // A stored email means Remember me was ticked last time, so the saved password and the
        // checkbox are restored with it.
        val storedEmail = AppPref.getEmail(mActivity)

        if (!storedEmail.isNullOrBlank()) {
            findViewById<MaterialEditText>(R.id.edtLoginEmail).setText(storedEmail)
            findViewById<MaterialEditText>(R.id.edtLoginPassword).setText(AppPref.getPassword(mActivity))
            findViewById<AppCompatCheckBox>(R.id.cbRememberMe).isChecked = true
        }

        findViewById<AppBarLayout>(R.id.appbar_login).addOnOffsetChangedListener(this)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnSignIn -> loginAsync()
        }
    }

    private fun loginAsync() {
        if (isValidForm()) {
            mFirebaseAnalyticsManager.logEvent(FirebaseAnalytics.Event.LOGIN,
                mapOf("email" to email))

            // The device info map is reused as the request body, with the credentials added as
            // username and password.
            val request = DeviceUtil.getDeviceInfo(mActivity)
            request["username"] = email
            request["password"] = password

            val serviceCall = RetrofitPublicClient.authService.login(request)

            // Only the success path is handled here; onResponse receives the reply entity.
            ResponseManager(mActivity).handleCall(serviceCall)
                .addOnSuccessListener {
                    onResponse(it)
                }
        }
    }

    private fun isValidForm(): Boolean {
        // The email checks decide the result, and after them an empty password can only force it
        // to false. For example, email "alice" with password "" passes the email check once
        // completed but returns false.
        var isValid = false

        email = findViewById<MaterialEditText>(R.id.edtLoginEmail).text.toString()
        password = findViewById<MaterialEditText>(R.id.edtLoginPassword).text.toString()

        findViewById<MaterialEditText>(R.id.edtLoginEmail).error = null

        if (TextUtils.isEmpty(email)) {
            findViewById<MaterialEditText>(R.id.edtLoginEmail).error = getString(R.string.error_empty_email_address)
            isValid = false
        } else {

            // A bare user name gets the company mail domain appended
            if (!email.contains("@")) {
                email += "@".plus(AppConstants.TORVEVEX_EMAIL_DOMAIN)
            }

            // Matching runs on the completed address, so "alice" becomes "alice@" plus the domain
            // constant before it is checked.
            if (!isEmailAddressValid(email)) {
                findViewById<MaterialEditText>(R.id.edtLoginEmail).error = getString(R.string.error_email_address)
                isValid = false
            } else isValid = true
        }

        findViewById<MaterialEditText>(R.id.edtLoginPassword).error = null

        if (TextUtils.isEmpty(password)) {
            findViewById<MaterialEditText>(R.id.edtLoginPassword).error = getString(R.string.error_password)
            isValid = false
        }

        return isValid
    }

    private fun isPasswordValid(password: Editable?): Boolean {
        return password != null && password.trim().isNotEmpty() && (password.trim().length > 1)
    }

    private fun isEmailAddressValid(target: CharSequence?): Boolean {
        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches()
    }

    override fun onResponse(entity: BaseEntity?) {
        // Assumes the success entity is a LoginEntity; any other type makes this cast throw.
        val response = entity as LoginEntity

        val hasTimeOffRequestAccess = response.userModel.hasTimeOffRequestAccess
        val userId = response.userModel.id

        ProfileHelper.setUserId(mActivity, userId)
        ProfileHelper.setExpertiseLastUpdated(mActivity, response.userModel.expertiseLastUpdate)
        // ProfileHelper gets the auth token only when it is present, while the AuthPref call below
        // asserts it is non-null.
        response.userModel.authToken?.let { ProfileHelper.setAuthToken(mActivity, it) }
        ProfileHelper.setHasTimeOffRequestAccess(mActivity, hasTimeOffRequestAccess)
        AuthPref.setLoginStatus(mActivity, true)
        AuthPref.setAuthToken(mActivity, response.userModel.authToken!!)
        val contactRepository = RepositoryFactory.getContactRepository(mActivity)
        contactRepository.insert(response.userModel)

        if (contactRepository.isManager(userId)) {
            ProfileHelper.setManager(mActivity)
        }

        // Remember me saves the completed email and the password; otherwise both stored values are
        // cleared, so the next launch starts with an empty form.
        if (findViewById<AppCompatCheckBox>(R.id.cbRememberMe).isChecked) {
            AppPref.setEmail(mActivity, email)
            AppPref.setPassword(mActivity, password)
        } else {
            AppPref.setEmail(mActivity, null)
            AppPref.setPassword(mActivity, null)
        }

        // Session state is fully saved before the alarm is scheduled and MainActivity is started.
        AlarmEventManager.triggerAttendanceAlarmManager(mActivity)

        val data = Bundle()
        data.putBoolean("is_opened_from_login_activity", false)
        mActivityFactory.startActivity(MainActivity::class.java, data, true)

        FirebaseAnalyticsManager(mActivity).setUserIdentifier(response.userModel)
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout?, offset: Int) {
        val absOffset = abs(offset)

        // The app name appears only when the bar is fully collapsed. For example, with a scroll
        // range of 300 it shows at offset -300 and is blanked at -150.
        if (appBarLayout != null && (absOffset == appBarLayout.totalScrollRange)) {
            findViewById<AppCompatTextView>(R.id.tvToolbarTitleLogin).text = getString(R.string.app_name)
        } else
            findViewById<AppCompatTextView>(R.id.tvToolbarTitleLogin).text = ""
    }
}
