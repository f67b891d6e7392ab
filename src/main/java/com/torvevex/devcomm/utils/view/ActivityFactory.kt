/*
 * Wraps an Activity, and optionally a Fragment, to style the status bar, block touches and launch
 * other activities. Launches go through the fragment when one is given, so results and transitions
 * are tied to it; window changes always act on the activity's window. setFullScreenMode overwrites
 * systemUiVisibility, so setLightStatusBar must come after it for the light flag to stay.
 */
package com.torvevex.devcomm.utils.view

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.Fragment
import com.torvevex.devcomm.R

class ActivityFactory {
    val mActivity: Activity
    private var mFragment: Fragment? = null

    constructor(mActivity: Activity) {
        this.mActivity = mActivity
    }

    constructor(fragment: Fragment) {
        // The fragment must already be attached to an activity; a null activity makes this cast
        // throw.
        mActivity = fragment.activity as Activity
        mFragment = fragment
    }

    /**
     * color is a colour resource id. The translucent flag is cleared and bar backgrounds are
     * enabled because statusBarColor only takes effect under those flags.
     */
    fun setStatusBarColor(color: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = mActivity.window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = mActivity.getColorRes(color)
        }
    }

    fun setFullScreenMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val window = mActivity.window
            if (Build.VERSION.SDK_INT in 19..20) {
                setWindowFlag(mActivity, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                val decorView = window.decorView
                // This assignment replaces every visibility flag set before it and lets content
                // lay out behind the status bar.
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // From API 21 the translucent flag is cleared and a transparent bar colour is
                // used, so the content beneath shows through.
                setWindowFlag(mActivity, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false)
                window.statusBarColor = Color.TRANSPARENT
            }
        }
    }

    fun setLightStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The light flag is ORed in, which keeps the existing flags and turns the status bar
            // icons dark.
            mActivity.window.decorView.systemUiVisibility = mActivity
                    .window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            mActivity.window.statusBarColor = mActivity.getColor(R.color.window_background)
        }
    }

    /**
     * Sets or clears bits in the window attributes and assigns them back so the change applies;
     * flags 0b0110 with bits 0b0100 and on false gives 0b0010.
     */
    private fun setWindowFlag(activity: Activity, bits: Int, on: Boolean) {
        val window = activity.window
        val winParams = window.attributes
        if (on) {
            winParams.flags = winParams.flags or bits
        } else {
            winParams.flags = winParams.flags and bits.inv()
        }
        window.attributes = winParams

    }

    fun setActivityTouchable(status: Boolean) {
        if (status) {
            mActivity.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        } else {
            // While FLAG_NOT_TOUCHABLE is set the window gets no touch events; passing true clears
            // the flag again.
            mActivity.window.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            )
        }
    }

    fun startActivity(
        cls: Class<out Activity>,
        bundle: Bundle = Bundle(),
        clearStack: Boolean = false
    ) {
        val intent = Intent(mActivity, cls)
        intent.putExtras(bundle)
        mFragment?.let {
            if (mFragment != null)
                it.startActivity(intent)
        } ?: mActivity.startActivity(intent)

        // finishAffinity runs after the launch and closes this activity and those below it in the
        // task with the same affinity.
        if (clearStack)
            mActivity.finishAffinity()
    }

    fun startActivity(
        cls: Class<out Activity>,
        bundle: Bundle = Bundle(),
        clearStack: Boolean = false,
        makeSceneTransitionAnimation: ActivityOptionsCompat? = null
    ) {
        val intent = Intent(mActivity, cls)
        intent.putExtras(bundle)
        // There are four paths: through the fragment or the activity, each with or without the
        // transition options bundle.
        mFragment?.let { fragment ->
            makeSceneTransitionAnimation?.let {
                if (mFragment != null)
                    fragment.startActivity(intent, it.toBundle())
            } ?: run {
                if (mFragment != null)
                    fragment.startActivity(intent)
            }

        } ?: run {
            makeSceneTransitionAnimation?.let {
                mActivity.startActivity(intent, it.toBundle())
            } ?: run {
                mActivity.startActivity(intent)
            }
        }

        if (clearStack)
            mActivity.finishAffinity()
    }

    /**
     * reqCode defaults to 243; when a fragment is present, the result goes to that fragment rather
     * than to the activity.
     */
    fun startActivityForResult(
        cls: Class<out Activity>,
        bundle: Bundle = Bundle(),
        reqCode: Int = 243,
        clearStack: Boolean = false
    ) {
        val intent = Intent(mActivity, cls)
        intent.putExtras(bundle)
        mFragment?.let {
            if (mFragment != null)
                it.startActivityForResult(intent, reqCode)
        } ?: mActivity.startActivityForResult(intent, reqCode)

        if (clearStack)
            mActivity.finishAffinity()
    }

    fun overridePendingTransition() {
        // This only has an effect when called right after startActivity or finish, because the
        // platform applies it to the pending transition.
        mActivity.overridePendingTransition(R.anim.activity_slide_from_left, R.anim.activity_slide_to_right)
    }
}
