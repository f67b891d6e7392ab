/*
 * Shows one album's details, taken from a serialized Album extra and an image link extra, and
 * fills every view once in onCreate. The date reads as one date and time when start and end fall
 * on the same calendar day, and as a "start to end" range otherwise. Tapping the venue text opens
 * it as a map address, and the photos button opens the album link in a web intent. The button is
 * hidden when there is no link, and an analytics event logs the album title.
 */
package com.torvevex.devcomm.view.activity

import android.text.util.Linkify
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.database.entity.Album
import com.torvevex.devcomm.tools.setImageResource
import com.torvevex.devcomm.utils.IntentManager
import com.torvevex.devcomm.utils.calendar.CalendarUtils
import com.torvevex.devcomm.utils.view.setVisibility
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import java.util.Calendar

class AlbumDetailActivity : CoreActivity() {

    private var mAlbum: Album? = null

    override fun onCreate() {
        // Both extras are required: a missing extras bundle or a value that is not an Album throws
        // here, before any view is filled.
        this.mAlbum = this.intent.extras!!.getSerializable(EXTRA_ALBUM_MODEL) as Album

        val imageLink = this.intent.extras!!.getString(EXTRA_ALBUM_IMAGE)

        this.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        this.supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<RelativeLayout>(R.id.rlToolbarCustomView).visibility = View.GONE
        this.setToolbarTitle("Album Details")

        // Equal name and location are shown once, so "Hall"/"Hall" gives "Hall" while
        // "Hall"/"City" gives "Hall,\nCity".
        if (mAlbum?.venueName == mAlbum?.venueLocation) {
            findViewById<AppCompatTextView>(R.id.txtVenueLocation).text = this.mAlbum?.venueName
        } else {
            findViewById<AppCompatTextView>(R.id.txtVenueLocation).text = "${this.mAlbum?.venueName},\n${this.mAlbum?.venueLocation}"
        }
        findViewById<AppCompatTextView>(R.id.txtAlbumTitle).text = this.mAlbum?.title
        findViewById<AppCompatTextView>(R.id.txtAlbumDesc).text = this.mAlbum?.description
        // Linkify scans the text already set, so it has to run after the description is assigned.
        Linkify.addLinks(findViewById<AppCompatTextView>(R.id.txtAlbumDesc), Linkify.WEB_URLS)
        findViewById<AppCompatImageView>(R.id.imgAlbum).setImageResource(imageLink)

        val startCal = Calendar.getInstance()
        // Both timestamps must be non-null, or the !! throws.
        startCal.timeInMillis = this.mAlbum?.startTimeMillis!!

        val endCal = Calendar.getInstance()
        endCal.timeInMillis = this.mAlbum?.endTimeMillis!!

        // Checking the year as well keeps Jan 5 of two different years from counting as one day.
        if (startCal.get(Calendar.YEAR) == endCal.get(Calendar.YEAR) &&
            startCal.get(Calendar.DAY_OF_YEAR) == endCal.get(Calendar.DAY_OF_YEAR)) {
            findViewById<AppCompatTextView>(R.id.txtDate).text = CalendarUtils.format(startCal.time, CalendarUtils.MMMMddyyyy_hhmmaFormat)
        } else {
            val startDate = CalendarUtils.format(startCal.time, CalendarUtils.MMMMdyyyyFormat)
            val endDate = CalendarUtils.format(endCal.time, CalendarUtils.MMMMdyyyyFormat)
            findViewById<AppCompatTextView>(R.id.txtDate).text = "$startDate to $endDate"
        }

        findViewById<AppCompatTextView>(R.id.txtVenueLocation).setOnClickListener {
            // The text is read at click time, so the map query is exactly the shown string,
            // including the comma and line break.
            IntentManager.getInstance(mActivity).openAddressInGoogleMap(findViewById<AppCompatTextView>(R.id.txtVenueLocation).text.toString())
        }

        // Only a null link hides the button; an empty string still leaves it visible.
        if (this.mAlbum?.albumLink ?: null == null) {
            findViewById<ExtendedFloatingActionButton>(R.id.fabSeePhotos).setVisibility(false)
        }

        findViewById<ExtendedFloatingActionButton>(R.id.fabSeePhotos).setOnClickListener {
            IntentManager.getInstance(mActivity).startWebIntent(this.mAlbum?.albumLink!!)
        }

        this.mFirebaseAnalyticsManager.logEvent("view_album_detail", mapOf("name" to mAlbum!!.title))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Up closes the screen with any shared-element return transition, then still passes
            // the item to super.
            android.R.id.home -> ActivityCompat.finishAfterTransition(this)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_album_detail
    }

    companion object {
        val EXTRA_ALBUM_MODEL = "com.torvevex.devcom.album_model"
        val EXTRA_ALBUM_IMAGE = "com.torvevex.devcom.album_image"
        const val VIEW_NAME_HEADER_IMAGE = "album:header:image"
    }
}
