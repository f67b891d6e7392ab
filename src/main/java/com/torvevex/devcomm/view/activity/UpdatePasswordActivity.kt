/*
 * Lets the signed-in user change their password. A save click validates both fields locally. It
 * then passes the current and new password to an auth controller, with this activity as the
 * response listener. onResponse toasts the server message and closes the screen on status 1, or
 * puts the message on the current-password field otherwise. The header shows the stored contact's
 * image and full name.
 */
package com.torvevex.devcomm.view.activity

import android.view.MenuItem
import android.view.View
import android.widget.Toast
import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.network.NetworkFactory
import com.torvevex.devcomm.data.network.entity.entity.BaseEntity
import com.torvevex.devcomm.data.preferences.ProfileHelper
import com.torvevex.devcomm.tools.setImageResource
import com.torvevex.networklib.listener.ResponseListener
import kotlinx.android.synthetic.main.activity_update_password.*

class UpdatePasswordActivity : CoreActivity(), ResponseListener<BaseEntity> {

    override fun getLayoutRes(): Int {
        return R.layout.activity_update_password
    }

    override fun onCreate() {
        initAppBar()

        btnSavePassword.setOnClickListener {
            if (isValid()) {
                // A new controller is obtained on every valid click, and this activity is
                // registered to receive its result.
                val controller = NetworkFactory.getAuthController(this)
                controller.setResponseListener(this)
                controller.updatePassword(
                    edtCurrentPassword.text.toString(),
                    edtNewPassword.text.toString()
                )
            }
        }

        // With no stored contact, the safe calls pass null for both the image and the name.
        val post = ProfileHelper.getMyContact(this)

        imgUserProfile.setImageResource(post?.image, true)
        tvUserChangePassword.text = post?.fullName
    }

    // Every check runs without returning early, so each bad field shows its error at once. For
    // example, two empty fields produce two errors.
    private fun isValid(): Boolean {
        var isValid = true

        if (edtCurrentPassword.text.isNullOrEmpty()) {
            edtCurrentPassword.error = "Please enter current password"
            isValid = false
        }

        if (edtNewPassword.text.isNullOrEmpty()) {
            edtNewPassword.error = "Please enter new password"
            isValid = false
        }

        // Reuse is only checked when a new password was typed. The comparison is an exact string
        // match.
        if (!edtNewPassword.text.isNullOrEmpty()) {
            if (edtNewPassword.text.toString() == edtCurrentPassword.text.toString()) {
                edtNewPassword.error = "Current password and new password should not be same"
                isValid = false
            }
        }

        return isValid
    }

    private fun initAppBar() {
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        imgToolbarUserProfile.visibility = View.GONE
        frameNotifications.visibility = View.GONE

        setToolbarTitle(R.string.action_update_password)
    }

    override fun onResponse(entity: BaseEntity) {
        Toast.makeText(this, entity.message, Toast.LENGTH_SHORT).show()

        when (entity.status) {
            // Status 1 counts as success. Any other status keeps the screen open.
            1 -> onBackPressed()
            else -> edtCurrentPassword.error = entity.message
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        // Returning true marks every menu item as handled, so none reaches the base class.
        return true
    }
}
