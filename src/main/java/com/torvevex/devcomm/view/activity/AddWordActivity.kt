/*
 * Lets the user submit a word of the day with its meaning, synonyms, antonyms and an example, save
 * it through a Firestore controller and queue an HTML email about it. On start it reads the user
 * id and builds the progress dialog. When the remote flag allows, it resolves a three-person chain
 * from ids held by the nic2Contacts view and the contact repository. The done menu item validates
 * the fields, checks the network and blocks a second submit. It then checks for a duplicate word,
 * saves the word with a chain in which this user is swapped for the next employee, and builds the
 * email from an asset template.
 */
package com.torvevex.devcomm.view.activity

import android.view.Menu
import android.view.MenuItem
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import com.torvevex.devcomm.R
import com.torvevex.devcomm.constants.AppConstants
import com.torvevex.devcomm.data.database.RepositoryFactory
import com.torvevex.devcomm.data.database.entity.Contact
import com.torvevex.devcomm.data.database.repo.ContactRepo
import com.torvevex.devcomm.data.firestore.FirestoreFactory
import com.torvevex.devcomm.data.firestore.model.WordModel
import com.torvevex.devcomm.data.preferences.ProfileHelper
import com.torvevex.devcomm.firebase.config.RemoteConfig
import com.torvevex.devcomm.utils.FileUtil
import com.torvevex.devcomm.utils.TextUtil
import com.torvevex.devcomm.utils.calendar.CalendarUtils
import com.torvevex.devcomm.utils.view.setVisibility
import com.torvevex.devcomm.view.dialog.DialogHelper
import com.torvevex.devcomm.view.dialogs.DialogFactory
import com.torvevex.devcomm.workmanager.AppWorkManager
import com.torvevex.networklib.utils.NetworkUtils
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.activity_add_word.*
import java.util.Collections

class AddWordActivity : CoreActivity() {

    /**
     * Chain ids as read from nic2Contacts. Order matters because getUpdatedChain replaces this
     * user's entry in place.
     */
    private var currentChainList: MutableList<Long> = mutableListOf()
    /**
     * The two other chain members, used only to list names and departments in the email.
     */
    private var mContact1: Contact? = null
    private var mContact2: Contact? = null
    /**
     * Contact that takes this user's place in the saved chain. It must be set whenever the chain
     * is enabled, since getUpdatedChain dereferences its id with !!.
     */
    private var nextEmployee: Contact? = null
    private var isNextInChainEnabled: Boolean = false
    /**
     * Set before a submit starts, and cleared on the duplicate-word path and in the save listener.
     */
    private var isRequestInProgress: Boolean = false
    private var userId: Long = 0
    private lateinit var progressDialog: DialogHelper

    override fun getLayoutRes(): Int {
        return R.layout.activity_add_word
    }

    /**
     * userId and progressDialog must be set first because fetchNextInChain shows the dialog and
     * removes userId from the chain.
     */
    override fun onCreate() {
        initToolBar()
        userId = ProfileHelper.getUserId(mActivity)
        progressDialog = DialogFactory.getProgressDialog(mActivity)
        isNextInChainEnabled = RemoteConfig(mActivity).isNextInChainEnabled
        fetchNextInChain()
    }

    private fun fetchNextInChain() {
        if (!isNextInChainEnabled) return
        progressDialog.show()
        val mContactRepo: ContactRepo = RepositoryFactory.getContactRepository(mActivity)
        // The lookup runs 100 ms later on the view's message queue, so the dialog hide and the
        // repository calls happen on the main thread. If getContacts() returns null, the list
        // keeps its previous value.
        nic2Contacts.postDelayed({
            progressDialog.hide()
            nic2Contacts.getContacts()?.let {
                currentChainList = it.toMutableList()
            }
            val tempList = ArrayList(currentChainList)
            tempList.remove(userId)
            // Goes on only when exactly two ids remain after removing this user. For example,
            // chain [11, 42, 57] with user 42 leaves [11, 57]. Any other size closes the screen
            // with a toast.
            if ((tempList.size + 1) == 3) {
                mContact1 = mContactRepo.getContactById(tempList[0])
                mContact2 = mContactRepo.getContactById(tempList[1])
                nextEmployee = mContactRepo.getNextEmployee(2)
                // Falls back to getResetEmployee when getNextEmployee returns null.
                if (nextEmployee == null) {
                    nextEmployee = mContactRepo.getResetEmployee(userId)
                }
                Logger.d("New Next In Chain: $nextEmployee")
            } else {
                mActivity.onBackPressed()
                Toast.makeText(
                    mActivity,
                    "Failed to determine next in chain. Please try again after sometime.", Toast.LENGTH_SHORT
                ).show()
            }
        }, 100)
    }

    private fun initToolBar() {
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_close_24dp)
        findViewById<RelativeLayout>(R.id.rlToolbarCustomView).setVisibility(false)
        findViewById<AppCompatTextView>(R.id.tvToolbarTitle).text = getString(R.string.title_word_of_the_day)
    }

    private fun addWordAndSendMail() {
        val word = edtWord.text.toString().trim()
        progressDialog.show()
        // The lookup uses the capitalized word, the same form processAddWord stores, so the check
        // compares what would be saved.
        FirestoreFactory.getWordOfTheDayController(mActivity).isWordExist(TextUtil.capitalize(word))
            .addOnSuccessListener { isWordExist ->
                if (!isWordExist) {
                    processAddWord(word)
                } else {
                    progressDialog.hide()
                    // Clears the guard so the user can change the word and submit again.
                    isRequestInProgress = false
                    edtWord.error = "This word is already exist, try new word!"
                }
            }
    }

    private fun processAddWord(word: String) {
        val meaning = edtMeaning.text.toString().trim()
        val adjectives = edtAdjectives.text.toString().trim()
        val synonyms = edtSynonyms.text.toString().trim()
        val antonyms = edtAntonyms.text.toString().trim()
        val wordExample = edtWordExample.text.toString().trim()

        val day = CalendarUtils.format(CalendarUtils.yyyyMMddFormat)
        val time = CalendarUtils.format(CalendarUtils.HHmmssFormat)
        val wordModel = WordModel(
            id = ProfileHelper.getUserId(mActivity),
            mdate = day,
            mtime = time,
            word = TextUtil.capitalize(word),
            meaning = meaning,
            adjectives = adjectives,
            synonyms = synonyms,
            antonyms = antonyms,
            example = wordExample
        )
        // The word and the updated chain go to the controller in one addWord call. The chain is
        // empty when the feature is off.
        FirestoreFactory.getWordOfTheDayController(mActivity)
            .addWord(wordModel, getUpdatedChain())
            .addOnSuccessListener { isSuccessful ->
                progressDialog.hide()
                isRequestInProgress = false
                if (isSuccessful) {
                    Toast.makeText(mActivity, "${wordModel.word} added successfully", Toast.LENGTH_SHORT).show()
                    // The email is queued only after a successful save, and the screen then
                    // closes. On failure the screen stays open with the entered text.
                    val to: Array<String> = AppConstants.WOD.SEND_WOD_EMAILS_LIVE
                    val subject = "Word of the Day : ${wordModel.word}"
                    AppWorkManager().sendEmail(
                        to, subject,
                        getFormattedMailBody(wordModel)
                    )
                    onBackPressed()
                    mFirebaseAnalyticsManager.logEventWithUserInfo("word_of_day_add")
                } else {
                    Toast.makeText(mActivity, "Not able to add word ${wordModel.word}, try again", Toast.LENGTH_SHORT).show()
                }
            }
    }

    /**
     * Copies the chain and writes nextEmployee's id at this user's position. For example, [11, 42,
     * 57] with user 42 and next employee 88 becomes [11, 88, 57].
     */
    private fun getUpdatedChain(): List<Long> {
        return if (isNextInChainEnabled) {
            // Replace the current user in the chain with the next employee
            val updatedChain = currentChainList.toMutableList()
            val currentIndex = updatedChain.indexOf(userId)
            updatedChain[currentIndex] = nextEmployee?.id!!
            updatedChain
        } else {
            Collections.emptyList()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.done, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            // Checks run in order, and only the first missing field gets an error. The word must
            // be non-blank, while meaning and example need only be non-empty.
            R.id.action_done -> when {
                edtWord.text.isNullOrBlank() -> edtWord.error = "Please enter a word"
                edtMeaning.text.isNullOrEmpty() -> edtMeaning.error = "Please enter meaning of the word ${edtWord.text}"
                edtWordExample.text.isNullOrEmpty() -> edtWordExample.error =
                    "Example will help to understand use of the word ${edtWord.text}"
                else -> {
                    val internetAvailable = NetworkUtils.isNetworkAvailable(mActivity)
                    if (internetAvailable) {
                        // The flag is raised before the async work starts, so taps made before any
                        // listener fires are ignored.
                        if (!isRequestInProgress) {
                            isRequestInProgress = true
                            addWordAndSendMail()
                        }
                    } else {
                        Toast.makeText(mActivity, R.string.error_network_error, Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
        // Returns true for every item, so the event always counts as handled.
        return true
    }

    fun getFormattedMailBody(model: WordModel): String {
        val month_date = com.torvevex.devcomm.utils.calendar.CalendarUtils.format("MMMM dd, yyyy")
        val myContact = ProfileHelper.getMyContact(this)
        val myName = myContact?.fullName
        val myDes = myContact?.designation
        // With the chain enabled, this is an HTML list of both other members and the next
        // employee. Otherwise the placeholder becomes an empty string.
        val nextChain = if (isNextInChainEnabled) "<h3>Next in chain:</h3><ul>" +
                "<li>${mContact1?.fullName} | ${mContact1?.department}</li>" +
                "<li>${mContact2?.fullName} | ${mContact2?.department}</li>" +
                "<li>${nextEmployee?.fullName} | ${nextEmployee?.department}</li>" +
                "</ul>" else ""
        // Each placeholder in the template is replaced in turn. A null template passes through the
        // safe calls and throws at the final !!. A missing profile name or designation throws at
        // its own !!.
        val bodyFile = FileUtil.readAssetFile(this, "html/wod_email_template.html")
        var htmlBody = bodyFile?.replace(oldValue = "TAG_01", newValue = month_date)
        htmlBody = htmlBody?.replace(oldValue = "TAG_02", newValue = model.word)
        htmlBody = htmlBody?.replace(oldValue = "TAG_03", newValue = model.meaning)
        htmlBody = htmlBody?.replace(oldValue = "TAG_04", newValue = model.synonyms)
        htmlBody = htmlBody?.replace(oldValue = "TAG_06", newValue = model.antonyms)
        htmlBody = htmlBody?.replace(oldValue = "TAG_07", newValue = model.example)
        htmlBody = htmlBody?.replace(oldValue = "TAG_08", newValue = nextChain)
        htmlBody = htmlBody?.replace(oldValue = "TAG_51", newValue = myName!!)
        htmlBody = htmlBody?.replace(oldValue = "TAG_52", newValue = myDes!!)
        htmlBody = htmlBody?.replace(oldValue = "TAG_53", newValue = "6.8.3")
        return htmlBody!!
    }
}
