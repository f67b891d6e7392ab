/*
 * Runs a device-credential check for an Activity or Fragment and reports the outcome as a boolean
 * to an AuthenticateListener. authenticate opens the system confirm-credential screen. When that
 * screen cannot start, it opens the security settings screen instead. The host must pass its
 * onActivityResult calls here, where the two request codes tell the two screens apart. Coming back
 * from settings with a secure lock shows a toast and restarts authentication; otherwise false is
 * published.
 */
package com.torvevex.devcomm.tools

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.torvevex.devcomm.R

class FingerprintAuthManger(val mActivity: Activity) : ContextWrapper(mActivity) {

    private val LOCK_REQUEST_CODE = 221
    private val SECURITY_SETTING_REQUEST_CODE = 220
    private var mKeyguardManager: KeyguardManager
    private var mAuthenticateListener: AuthenticateListener? = null
    private var title: String? = null
    private var mFragment: Fragment? = null

    /**
     * The fragment must be attached, because activity!! throws otherwise. Screens are then
     * launched through the fragment, so the fragment's onActivityResult is the one to pass on.
     */
    constructor(fragment: Fragment) : this(fragment.activity!!) {
        this.mFragment = fragment
    }

    init {
        mKeyguardManager = keyguardManager
    }

    fun setCustomTitle(stringResId: Int) {
        this.title = getString(stringResId)
    }

    fun setAuthenticateListener(listener: AuthenticateListener) {
        this.mAuthenticateListener = listener
    }

    private val keyguardManager: KeyguardManager
        get() = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager

    private val isKeyguardSecure: Boolean
        get() = mKeyguardManager.isKeyguardSecure

    fun authenticate() {
        authenticateViaFingerPrint()
    }

    protected fun setupSecurityLock() {
        try {
            val intent = Intent(Settings.ACTION_SECURITY_SETTINGS)
            if (mFragment != null) {
                mFragment?.startActivityForResult(intent, SECURITY_SETTING_REQUEST_CODE)
            } else {
                mActivity.startActivityForResult(intent, SECURITY_SETTING_REQUEST_CODE)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            publishResult(false)
        }

    }

    protected fun authenticateViaFingerPrint() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                // The default is stored in title, so later calls reuse it; a title already set by
                // setCustomTitle is kept.
                if (title == null) {
                    title = getString(R.string.unlock)
                }
                val description = getString(R.string.confirm_pattern)
                val intent = mKeyguardManager.createConfirmDeviceCredentialIntent(title, description)
                if (mFragment != null) {
                    mFragment?.startActivityForResult(intent, LOCK_REQUEST_CODE)
                } else {
                    mActivity.startActivityForResult(intent, LOCK_REQUEST_CODE)
                }
            } catch (e: Exception) {
                // No usable device credential: send the user to the security settings
                setupSecurityLock()
            }

        } else {
            setupSecurityLock()
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results with any other request code are ignored, so the host can pass every result here.
        if (requestCode == LOCK_REQUEST_CODE) {
            // Any result other than RESULT_OK, such as the user backing out, publishes false.
            publishResult(resultCode == Activity.RESULT_OK)
        } else if (requestCode == SECURITY_SETTING_REQUEST_CODE) {
            // The lock is checked again after the user leaves settings; a secure device goes back
            // into authenticate, so the flow can repeat.
            if (isKeyguardSecure) {
                Toast.makeText(this, resources.getString(R.string.device_is_secure),
                               Toast.LENGTH_SHORT).show()
                authenticate()
            } else {
                publishResult(false)
            }
        }
    }

    private fun publishResult(status: Boolean) {
        // Nothing happens when no listener has been set.
        mAuthenticateListener?.let { it.onAuthenticate(status) }
    }
}
