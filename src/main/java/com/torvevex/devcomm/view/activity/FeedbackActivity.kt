/*
 * Hosts SendFeedbackFragment in the settings layout, hiding the custom toolbar view and setting
 * the title to the feedback label.
 */
package com.torvevex.devcomm.view.activity

import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout

import androidx.core.app.ActivityCompat

import com.torvevex.devcomm.R
import com.torvevex.devcomm.view.fragment.SendFeedbackFragment

class FeedbackActivity : CoreActivity() {

    /**
     * Reuses the settings layout, whose settingFragmentContainer holds the feedback fragment.
     */
    override fun getLayoutRes(): Int = R.layout.activity_setting

    override fun onCreate() {
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        mActivity.findViewById<RelativeLayout>(R.id.rlToolbarCustomView).visibility = View.GONE
        setToolbarTitle(R.string.nav_item_send_feedback)
        // Replace swaps out whatever fragment is in the container, so only one feedback fragment
        // sits there after each onCreate.
        supportFragmentManager.beginTransaction()
            .replace(R.id.settingFragmentContainer, SendFeedbackFragment())
            .commit()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // ActivityCompat.finishAfterTransition runs the activity's exit transition where
                // the platform supports it and otherwise simply finishes.
                ActivityCompat.finishAfterTransition(mActivity)
            }
            else -> { // skip
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
