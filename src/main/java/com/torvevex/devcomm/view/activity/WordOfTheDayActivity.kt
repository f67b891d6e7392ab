/*
 * Shows the Firestore word list, sorted by a filter the user picks, and controls who sees the
 * add-word button. On every resume, fetchWords loads all words and reload sorts them by
 * selectedFilter. At the same time fetchNextInChain decides whether the button shows. Picking a
 * filter in the options menu stores the new key and fetches the words again rather than re-sorting
 * the list already shown. The button opens AddWordActivity straight away when the remote flag
 * isNextInChainEnabled is on; otherwise getWords first checks today's word count against a remote
 * limit.
 */
package com.torvevex.devcomm.view.activity

import android.view.Menu
import android.view.MenuItem
import androidx.recyclerview.widget.DividerItemDecoration
import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.firestore.FirestoreFactory
import com.torvevex.devcomm.data.firestore.model.WordModel
import com.torvevex.devcomm.data.preferences.ProfileHelper
import com.torvevex.devcomm.firebase.config.RemoteConfig
import com.torvevex.devcomm.utils.DisplayUtil
import com.torvevex.devcomm.utils.view.setMargins
import com.torvevex.devcomm.utils.view.setVisibility
import com.torvevex.devcomm.view.adapter.WordAdapter
import com.torvevex.devcomm.view.dialogs.DialogFactory
import kotlinx.android.synthetic.main.activity_word_of_the_day.*

class WordOfTheDayActivity : CoreActivity() {

    // Used only by fetchNextInChain; getWords makes its own dialog.
    val progressDialog = DialogFactory.getProgressDialog(this)
    // reload knows only "mdate", "claps" and "word"; any other value gives an empty list.
    var selectedFilter: String = "mdate"

    override fun getLayoutRes() = R.layout.activity_word_of_the_day

    override fun onCreate() {
        initUI()
        fabAddWord.setOnClickListener {
            // With the flag on, only chain contacts see the button (see fetchNextInChain), so it
            // opens the add screen with no limit check.
            if (RemoteConfig(mActivity).isNextInChainEnabled) {
                mActivityFactory.startActivity(AddWordActivity::class.java)
            } else {
                getWords()
            }
        }
        mFirebaseAnalyticsManager.logEvent("view_word_listing")
    }

    private fun initUI() {
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        rlToolbarCustomView.setVisibility(false)
        tvToolbarTitle.text = getString(R.string.title_words)
        rv_words.setProgressView(progress_rv)
        rv_words.setEmptyView(viewEmpty)
        tvEmptyView.text = getString(R.string.message_no_words)
        val dividerItemDecoration = DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL)
        rv_words.addItemDecoration(dividerItemDecoration)
        rv_words.setAdapter(WordAdapter(mActivity, arrayListOf()))
    }

    private fun fetchNextInChain() {
        val remoteConfig = RemoteConfig(mActivity)
        // With the flag off, the button is always shown, with 16dp margins converted to pixels at
        // its end and bottom.
        if (!remoteConfig.isNextInChainEnabled) {
            fabAddWord.show()
            val fabMargin = DisplayUtil.dpToPixel(mActivity, 16f)
            fabAddWord.setMargins(0, 0, fabMargin, fabMargin)
            return
        }
        progressDialog.show()
        // Only users in the chain's contacts may add a word
        nic3Contacts.postDelayed({
            progressDialog.hide()
            val contacts = nic3Contacts.getContacts()
            // A null contact list counts as no membership, so the button is hidden.
            if (contacts != null && contacts.contains(ProfileHelper.getUserId(mActivity))) {
                fabAddWord.show()
            } else {
                fabAddWord.hide()
            }
        }, 100)
    }

    private fun fetchWords() {
        rv_words.setLoading(true)
        FirestoreFactory.getWordOfTheDayController(mActivity)
            .getAllWords()
            .addOnCompleteListener {
                rv_words.setLoading(false)
                // Loading clears whatever the outcome; a failed task or a null result leaves the
                // current list shown.
                val words = if (it.isSuccessful) it.result else null
                if (words != null) {
                    reload(words)
                }
            }
    }

    private fun reload(modelList: List<WordModel>) {
        // For "mdate", a later mdate comes first, then ties sort by mtime ascending, then by the
        // word. Capitalizing the first letter keeps "apple" ahead of "Banana", which a plain
        // comparison would reverse.
        val list: List<WordModel> =
            when (selectedFilter) {
                "mdate" -> modelList.sortedWith(
                    compareByDescending<WordModel> {
                        it.mdate
                    }.thenBy {
                        it.mtime
                    }.thenBy {
                        it.word.capitalize()
                    })
                "claps" -> modelList.sortedWith(compareByDescending<WordModel> {
                    it.claps
                }.thenBy {
                    it.word.capitalize()
                })
                "word" -> modelList.sortedWith(compareBy<WordModel> {
                    it.word.capitalize()
                })
                else -> emptyList()
            }
        // Each reload sets a new adapter, replacing the whole list instead of updating it in
        // place.
        rv_words.setAdapter(WordAdapter(mActivity, list.toMutableList()))
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_filter_words, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow enabled in initUI leads back.
            android.R.id.home -> onBackPressed()
            R.id.filter_by_word -> {
                // Each filter item marks itself checked, stores its key and refetches; the new
                // order shows only after the fetch succeeds.
                item.isChecked = true
                selectedFilter = "word"
                fetchWords()
            }
            R.id.filter_by_date -> {
                item.isChecked = true
                selectedFilter = "mdate"
                fetchWords()
            }
            R.id.filter_by_claps -> {
                item.isChecked = true
                selectedFilter = "claps"
                fetchWords()
            }
        }
        // Returns true for every item, handled or not.
        return true
    }

    override fun onResume() {
        super.onResume()
        // Both run on each resume, so the list and the button state refresh after returning from
        // AddWordActivity.
        fetchWords()
        fetchNextInChain()
    }

    private fun getWords() {
        val dialog = DialogFactory.getProgressDialog(mActivity)
        dialog.show()
        FirestoreFactory.getWordOfTheDayController(mActivity)
            .getTodayWords()
            .addOnSuccessListener {
                dialog.hide()
                // With a limit of 3, two words today opens the add screen; three shows the limit
                // error.
                if (it.size < RemoteConfig(mActivity).wODWordLimit) {
                    mActivityFactory.startActivity(AddWordActivity::class.java)
                } else {
                    DialogFactory.showErrorDialog(mActivity, R.string.error_wod_limit_reached, null)
                }
            }.addOnFailureListener {
                // A failed fetch only closes the dialog, with no message.
                dialog.hide()
            }
    }
}
