/*
 * Shows one word of the day and lets the viewer clap for it. The word arrives either as a whole
 * serialized model or as an id fetched from Firestore, and both paths end in loadWord. loadWord
 * fills the views and stores the shared wordModel. Claps are collected in mClapChange and sent in
 * batches: each clap restarts a one-second Handler delay, and when the delay ends mClapRunnable
 * sends the collected count and clears it.
 */
package com.torvevex.devcomm.view.activity

import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.widget.Toast

import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.database.DatabaseHelper
import com.torvevex.devcomm.data.firestore.FirestoreFactory
import com.torvevex.devcomm.data.firestore.model.WordModel
import com.torvevex.devcomm.data.network.controllerimpl.FirebaseControllerImpl
import com.torvevex.devcomm.data.preferences.ProfileHelper
import com.torvevex.devcomm.firebase.messaging.FirebaseMessagingHelper
import com.torvevex.devcomm.utils.calendar.CalendarUtils
import com.torvevex.devcomm.utils.view.setVisibility
import com.torvevex.devcomm.view.dialog.DialogHelper
import com.torvevex.devcomm.view.dialogs.DialogFactory
import com.torvevex.devcomm.workmanager.AppWorkManager
import com.torvevex.networklib.utils.NetworkUtils
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.orhanobut.logger.Logger
import com.wajahatkarim3.clapfab.ClapFAB
import kotlinx.android.synthetic.main.activity_word_details.*

class WordDetailsActivity : CoreActivity() {
    private lateinit var progressDialog: DialogHelper
    private lateinit var mHandler: Handler
    var wordModel: WordModel? = null
    // Claps collected since the last send; mClapRunnable resets it to zero when it takes the
    // batch.
    var mClapChange = 0
    override fun getLayoutRes(): Int {
        return R.layout.activity_word_details
    }

    override fun onCreate() {
        initToolbar()
        progressDialog = DialogFactory.getProgressDialog(mActivity)
        initUI()
    }

    private fun initUI() {
        mHandler = Handler()
        // The FAB stays hidden until loadWord decides whether to show it, so no clap can fire
        // before wordModel is set.
        clapFAB.setVisibility(false)
        val bundle = intent.extras
        // A serialized model is used before a word id; if there are no extras at all, the screen
        // shows an error and closes.
        if (bundle != null && !bundle.isEmpty) {
            if (bundle.containsKey(AppWorkManager.BUNDLE_FOR_WORD_MODEL)) {
                val model =
                    bundle.getSerializable(AppWorkManager.BUNDLE_FOR_WORD_MODEL) as WordModel

                loadWord(model)
            } else if (bundle.containsKey(AppWorkManager.BUNDLE_FOR_WORD)) {
                // The progress dialog is hidden in the completion listener, so it closes on both
                // success and failure.
                progressDialog.show()
                val wordId =
                    bundle.getString(AppWorkManager.BUNDLE_FOR_WORD)
                val wordOfTheDayController =
                    FirestoreFactory.getWordOfTheDayController(mActivity)
                wordOfTheDayController.getWord(wordId!!)
                    .addOnCompleteListener(OnCompleteListener<WordModel?> { task: Task<WordModel?> ->
                        progressDialog.hide()
                        // A failed task and a successful task with a null result are both treated
                        // as missing data.
                        if (task.isSuccessful && task.result != null) {
                            loadWord(task.result!!)
                        } else {
                            handleNoDataFoundError()
                        }
                    })
            }
            clapFAB.setClapListener(mClapListener)
        } else {
            handleNoDataFoundError()
        }
    }

    private fun handleNoDataFoundError() {
        Toast.makeText(this, "No data found", Toast.LENGTH_SHORT).show();
        onBackPressed();
    }

    private fun loadWord(model: WordModel) {
        wordModel = model
        tvWord.text = model.word
        tvWordMeaning.text = model.meaning
        // Converts the stored date from one CalendarUtils pattern to another for display.
        val wordDate = CalendarUtils.format(
            CalendarUtils.yyyyMMddFormat,
            model.mdate,
            CalendarUtils.MMMddyyyyFormat
        )
        val contact = DatabaseHelper.getContact(mActivity, model.id!!)
        // With a contact found this gives "fullName | date", for example "Ann Lee | <date>";
        // without one it gives just the date.
        val wordBy = if (contact != null) "${contact.fullName} | ${wordDate}" else wordDate
        tvWordBy.text = wordBy
        tvAdjectives.text = model.adjectives
        tvSynonyms.text = model.synonyms
        tvAntonyms.text = model.antonyms
        tvExample.text = model.example
        clapFAB.setClapCount(model.claps)
        // The FAB is shown only when the word has no id or its id differs from the current user
        // id.
        clapFAB.setVisibility(
            model.id == null || model.id != ProfileHelper.getUserId(
                mActivity
            )
        )
        // The event logs the author line as it is displayed, so it includes the date.
        val params = Bundle()
        params.putString("word", model.word)
        params.putString("word_by", tvWordBy.text.toString())
        mFirebaseAnalyticsManager.logEvent("view_word_details", params)
    }

    private fun initToolbar() {
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        tvToolbarTitle.text = getString(R.string.title_word_of_the_day)
        rlToolbarCustomView.setVisibility(false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        // Returning true for every item marks every menu selection as handled.
        return true
    }

    private val mClapListener: ClapFAB.OnClapListener = object : ClapFAB.OnClapListener {
        override fun onFabClapped(view: ClapFAB, clapCount: Int, isMax: Boolean) {
            val hasConnection = NetworkUtils.isNetworkAvailable(mActivity)
            if (hasConnection) {
                mClapChange++
                mFirebaseAnalyticsManager.logEventWithUserInfo("action_word_clap")
                // Removing the pending runnable before posting it again merges quick claps into
                // one send. For example, five claps 300 ms apart lead to a single update of 5
                // about one second after the last clap.
                mHandler.removeCallbacks(mClapRunnable)
                mHandler.postDelayed(mClapRunnable, 1000L)
            } else {
                // Claps made while offline are not added to mClapChange.
                Snackbar.make(lytWordDetail, R.string.error_network_error,Snackbar.LENGTH_SHORT).show()
            }
        }
    }

    private val mClapRunnable: Runnable = Runnable {
        Logger.e("Run ClapRunnable:$mClapChange")
        val wordOfTheDayController =
            FirestoreFactory.getWordOfTheDayController(mActivity)
        // A copy: the controller updates the model it is given, and the total is compared below
        val sentClaps = mClapChange
        // The counter is cleared before the asynchronous call. Claps made while the request is
        // running then start a new batch instead of being sent a second time.
        mClapChange = 0
        wordOfTheDayController.updateClapCount(wordModel!!.copy(), sentClaps)
            .addOnSuccessListener(OnSuccessListener<Int?> { claps: Int? ->
                if (claps!! > wordModel!!.claps) {
                    wordModel?.claps = claps
                    clapFAB.setClapCount(claps)
                    // Send message
                    if (FirebaseControllerImpl.isWordClapMilestoneReached(claps)) {
                        FirebaseMessagingHelper.sendClapMilestoneMessage(mActivity,wordModel!!, claps)
                    }
                }
            })
            .addOnFailureListener(OnFailureListener {
                // A failed update shows a snackbar; the local clap count stays as it was.
                Snackbar.make(lytWordDetail, R.string.error_clap_update_failed,Snackbar.LENGTH_SHORT).show()
            })
    }
}
