/*
 * Lets the user review and edit their list of expertise. onCreate sets up the toolbar and a
 * recycler container with progress and empty views, attaches an ExpertisePickerAdapter, then
 * fetches the user's current expertise into it. Save sends the adapter's full item list to the
 * contact service. On success it stores the update date in ProfileHelper, logs an analytics event,
 * shows a toast and returns a result Intent through backPressWithIntent. The adapter is the state
 * both paths share: fetchExpertise fills it and save reads it, so pressing save before the fetch
 * completes sends whatever the adapter holds at that moment.
 */
package com.torvevex.devcomm.view.activity

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.network.entity.entity.ExpertiseRequestEntity
import com.torvevex.devcomm.data.network.entity.model.ExpertiseModel
import com.torvevex.devcomm.data.preferences.ProfileHelper
import com.torvevex.devcomm.data.retrofit.manager.ResponseManager
import com.torvevex.devcomm.data.retrofit.manager.RetrofitClient
import com.torvevex.devcomm.firebase.analytics.FirebaseAnalyticsManager
import com.torvevex.devcomm.utils.calendar.CalendarUtils
import com.torvevex.devcomm.utils.view.showToast
import com.torvevex.devcomm.view.adapter.ExpertisePickerAdapter
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.activity_update_expertise.*

class UpdateExpertiseActivity : CoreActivity() {

    companion object {
        const val EXTRA_EXPERTISE = "EXTRA_EXPERTISE"
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_update_expertise
    }

    private val mCheckedItems = ArrayList<ExpertiseModel>()
    private lateinit var mExpertisePickerAdapter: ExpertisePickerAdapter

    override fun onCreate() {
        rlToolbarCustomView.visibility = View.GONE

        setToolbarTitle(getString(R.string.title_update_expertise))

        // The `!!` calls throw if the activity has no action bar, so the layout and theme must
        // provide one.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_close_24dp)
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        rvContainerExpertise.setProgressView(progress_rv)
        rvContainerExpertise.setEmptyView(viewEmpty)
        rvContainerExpertise.setEnabled(false)

        mExpertisePickerAdapter = ExpertisePickerAdapter(mActivity)
        rvContainerExpertise.setAdapter(mExpertisePickerAdapter)

        val dividerItemDecoration = DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL)
        rvContainerExpertise.addItemDecoration(dividerItemDecoration)

        // Loading starts here, after the adapter is attached, so refresh in the success listener
        // always has an adapter to fill.
        fetchExpertise()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_action_save, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.action_save -> {
                Logger.d(mExpertisePickerAdapter.getItems())
                // Every item goes to the server, including those at level "0". Only the result
                // Intent below drops them.
                updateExpertise(mExpertisePickerAdapter.getItems())
            }
        }
        // Both branches fall through to super, so the return value always comes from the base
        // class, even after a save.
        return super.onOptionsItemSelected(item)
    }

    private fun updateExpertise(items: ArrayList<ExpertiseModel>) {
        val body = ExpertiseRequestEntity(items)

        val call = RetrofitClient.contactService.updateExpertise(body)
        ResponseManager(mActivity)
            .handleCall(call)
            .addOnSuccessListener {
                val bundle = Bundle()
                bundle.putLong("user_id", ProfileHelper.getUserId(this))
                bundle.putBoolean("action_update_expertise", true)

                // Today's date is formatted with the MMddyyyy pattern and saved locally as the
                // expertise last-updated value.
                val currentDate = CalendarUtils.format(CalendarUtils.MMddyyyy)

                ProfileHelper.setExpertiseLastUpdated(this, currentDate)
                FirebaseAnalyticsManager(this).logEvent("action_update_expertise", bundle)

                mActivity.showToast("Expertises/ Specialities updated successfully")
                // Hands the rated expertise (level above N/A) back to UpdateProfileActivity.
                backPressWithIntent(Intent().putExtra(EXTRA_EXPERTISE, ArrayList(items.filter { it.level != "0" })))
            }
    }

    private fun fetchExpertise() {
        val call = RetrofitClient.contactService.getExpertise(ProfileHelper.getUserId(this).toString())
        ResponseManager(mActivity)
            .handleCall(call)
            .addOnSuccessListener {
                // The label uses the updatedOn of the first entry only, so it assumes all entries
                // share one date or that the first is representative.
                if (it.expertise.toList().isNotEmpty()) {
                    tvLastUpdatedOn.text = "Last updated on: " + it.expertise[0].updatedOn
                } else {
                    tvLastUpdatedOn.text = getString(R.string.message_yet_to_add)
                }

                // refresh runs even for an empty list, which lets the container show viewEmpty.
                mExpertisePickerAdapter.refresh(it.expertise.toList())
            }
    }
}
