/*
 * Shows one image full screen with a name in the toolbar, both read from the launching intent's
 * extras. The custom toolbar view and the title are hidden, and the up button shows a close icon
 * that ends the screen.
 */
package com.torvevex.devcomm.view.activity

import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import com.torvevex.devcomm.R
import com.torvevex.devcomm.tools.setImageResource

class ImageActivity: CoreActivity() {

    companion object {
        /**
         * These are the extra keys a caller must use when starting this activity.
         */
        val EXTRA_IMAGE       = "extras.image"
        val EXTRA_FULL_NAME   = "extras.full_name"
    }

    override fun getLayoutRes() = R.layout.activity_image

    override fun onCreate() {
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_close_black_24dp)

        val rlToolbarCustomView = findViewById<RelativeLayout>(R.id.rlToolbarCustomView)
        rlToolbarCustomView.visibility = View.GONE

        val intent = intent
        val bundle = intent.extras
        // With no extras or empty extras, the image and title stay as the layout defines them.
        if (bundle != null && !bundle.isEmpty()) {
            val image = bundle.getString(EXTRA_IMAGE)
            // The image arrives as a String and goes through the project's setImageResource
            // extension, not the platform overload that takes an int.
            findViewById<AppCompatImageView>(R.id.imgContactProfile).setImageResource(image)
            val tvToolbarTitle = findViewById<AppCompatTextView>(R.id.tvToolbarTitle)
            tvToolbarTitle.text = bundle.getString(EXTRA_FULL_NAME)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            ActivityCompat.finishAfterTransition(this)
        }
        // Always reports the item as handled, so no item reaches the superclass.
        return true
    }
}
