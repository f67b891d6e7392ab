/*
 * Shows the settings screen. It configures the toolbar with an up arrow and a string title, then
 * places SettingsPrefFragment into settingFragmentContainer.
 */
package com.torvevex.devcomm.view.activity

import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import androidx.core.app.ActivityCompat
import com.torvevex.devcomm.R
import com.torvevex.devcomm.view.fragment.SettingsPrefFragment

class SettingActivity : CoreActivity() {
    override fun getLayoutRes(): Int {
        return R.layout.activity_setting
    }

    override fun onCreate() {
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        // The custom toolbar view and the default title are hidden, so setToolbarTitle supplies
        // the only visible title.
        findViewById<RelativeLayout>(R.id.rlToolbarCustomView).visibility = View.GONE
        setToolbarTitle(R.string.action_app_settings)

        supportFragmentManager
                .beginTransaction()
                .replace(R.id.settingFragmentContainer, SettingsPrefFragment())
                .commit()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The up arrow closes the screen with any shared-element transition, and the item is
            // still passed on to super.
            ActivityCompat.finishAfterTransition(this)
        }
        return super.onOptionsItemSelected(item)
    }
}
