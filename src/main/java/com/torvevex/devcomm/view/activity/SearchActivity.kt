/*
 * Takes a search intent, shows its words as removable chips, and lists the matching contacts from
 * the contact repository. onCreate builds the repository and views, then hands the launch intent
 * to onNewIntent, which picks a person or a skill search by the query's first word. Both searches
 * fill rvSearchList and set a chip-removal listener on the chip adapter, so loadChips must run
 * before either search. Removing a chip reruns the same search without that word, and an empty
 * query falls back to all contacts.
 */
package com.torvevex.devcomm.view.activity

import android.content.Intent
import android.os.Build
import android.view.MenuItem
import android.view.View
import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.database.RepositoryFactory
import com.torvevex.devcomm.data.database.entity.Contact
import com.torvevex.devcomm.data.database.repo.ContactRepo
import com.torvevex.devcomm.listener.ResultListener
import com.torvevex.devcomm.view.adapter.DepartmentEmployeesAdapter
import com.torvevex.devcomm.view.adapter.SearchQueryChipAdapter
import com.google.android.flexbox.FlexboxLayoutManager
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.activity_search.*

class SearchActivity : CoreActivity() {

    private lateinit var contactRepository: ContactRepo
    // Replaced on each loadChips call; both searches set its remove listener, so it must be
    // assigned before they run.
    private lateinit var searchQueryChipAdapter: SearchQueryChipAdapter

    override fun onCreate() {
        contactRepository = RepositoryFactory.getContactRepository(this)

        initUI()
        // Reuses onNewIntent so the launch intent takes the same path as intents delivered later.
        onNewIntent(intent)
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_search
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // finish() does not return here; a null intent then fails the action check below, so no
        // search runs.
        if (intent == null) {
            finish()
        }

        // Voice search: the query either names a person or starts with a skill hotword
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            && !isVoiceInteraction
            && "com.google.android.gms.actions.SEARCH_ACTION" == intent?.action
        ) {

            val bundle = intent.extras
            val query = bundle!!.getString("query")!!
            // Any query that opens with none of the four skill hotwords is treated as a person's
            // name.
            if (!(query.startsWith(getString(R.string.hotword_skill))
                        || query.startsWith(getString(R.string.hotword_sepcialities))
                        || query.startsWith(getString(R.string.hotword_skills))
                        || query.startsWith(getString(R.string.hotword_expertise)))
            ) {
                tvSearchResult.setText(R.string.hotword_person)
                Logger.d("Search Person $query")
                loadChips(query)
                searchPerson(query)
            } else {
                // Keeps everything from the first space on, dropping the leading hotword: a
                // hotword followed by " java and kotlin" gives " java and kotlin". With no space
                // the start index becomes query.length, so the result is empty.
                val speciality = query.substring(query.indexOf(BLANK_SPACE).let { if (it < 0) query.length else it }, query.length)
                tvSearchResult.text = getString(R.string.hotword_expertise)

                // Trims the leading space, then turns each " and " into a space: "java and kotlin"
                // becomes "java kotlin".
                val skills = speciality.trim {
                    it <= ' '
                }.replace(DELIM_AND.toRegex(), BLANK_SPACE)
                Logger.d("Search Skills: $skills")
                loadChips(skills)
                searchSkills(skills)
            }
        }
    }

    // Each space-separated word becomes one chip, laid out by a flexbox manager in a fresh
    // adapter.
    private fun loadChips(skills: String) {
        val arrSkills = skills.split(BLANK_SPACE)
        rvQueries.layoutManager = FlexboxLayoutManager(this)
        searchQueryChipAdapter = SearchQueryChipAdapter(this, ArrayList<String>(arrSkills))
        rvQueries.adapter = searchQueryChipAdapter
    }

    // One word matches a first or last name and two words match first plus last name. An empty
    // query lists all contacts, while a null query or one of three or more words leaves the list
    // as it was.
    private fun searchPerson(query: String?) {
        when {
            query?.trim()?.isEmpty() == true -> {
                handleContactList(getAllContacts())
            }
            else -> {
                val nameWords = query?.split(BLANK_SPACE)
                val queryWordsCount = nameWords?.size
                when {
                    queryWordsCount == 1 -> {
                        handleContactList(
                            contactRepository.searchContactByFirstOrLastName(nameWords!![0].trim()).orEmpty()
                        )
                    }
                    queryWordsCount == 2 -> {
                        handleContactList(
                            contactRepository.searchContactByName(
                                nameWords!![0].trim(), nameWords[1].trim()
                            ).orEmpty()
                        )
                    }
                }
            }
        }

        // Removing a chip drops that word from the query and searches again.
        // The new call installs a listener that holds the shorter query.
        searchQueryChipAdapter.setMQueryRemoveListener(object : ResultListener<String> {
            override fun onResult(result: String) {
                // Drops every word equal to the removed chip: "john smith" without "smith" reruns
                // as "john". The chips themselves are not reloaded.
                searchPerson(query?.split(BLANK_SPACE)?.filter { it != result }?.joinToString(BLANK_SPACE)?.trim())
            }
        })
    }

    // A single match opens that profile at once; zero or several matches go to the list.
    private fun handleContactList(contactList: List<Contact>) {
        when {
            contactList.size == 1 -> {
                ProfileActivity.startActivity(mActivity, contactList[0].id, true)
            }
            else -> {
                loadContacts(contactList)
            }
        }
    }

    // Unlike searchPerson, this always shows a list, even for a single match.
    private fun searchSkills(skills: String?) {
        val contacts = when {
            skills?.trim()?.isEmpty() == true -> {
                getAllContacts()
            }
            else ->
                contactRepository.getContactBySkills(skills.orEmpty())
        }

        loadContacts(contacts)
        searchQueryChipAdapter.setMQueryRemoveListener(object : ResultListener<String> {
            override fun onResult(result: String) {

                searchSkills(skills?.split(BLANK_SPACE)?.filter { it != result }?.joinToString(BLANK_SPACE)?.trim())
            }
        })
    }

    private fun getAllContacts(): List<Contact> {
        Logger.d("All Contacts")
        // Overwrites the hotword label set in onNewIntent with the all-contacts title.
        tvSearchResult.text = getString(R.string.title_all_contacts)
        return contactRepository.getContacts().orEmpty()
    }

    private fun loadContacts(contacts: List<Contact>) {
        val deptEmpAdapter = DepartmentEmployeesAdapter(this, contacts)
        rvSearchList.adapter = deptEmpAdapter
    }

    private fun initUI() {

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        rlToolbarCustomView.visibility = View.GONE

        rvSearchList.setEmptyView(viewEmpty)
        tvEmptyView.text = getString(R.string.message_no_contact_found)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        // Returns true for every menu item, not only home.
        return true
    }

    companion object {
        /**
         * Used both to split queries into words and to join them back after a chip is removed.
         */
        val BLANK_SPACE = " "
        val DELIM_AND = " and "
    }
}
