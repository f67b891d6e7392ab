/*
 * Runs the employee search screen: every query, typed or spoken, goes through loadQuery, which
 * picks a skill search if the text starts with one of four hotword strings and a name search
 * otherwise. It rebuilds the chip row from the query words and then fills rvSearchEmployee from
 * ContactRepo. Each search also registers a chip-removal listener on the current chip adapter, so
 * loadChips must run before searchPerson or searchSkills. Tapping a suggestion opens
 * ProfileActivity for that suggestion's id.
 */
package com.torvevex.devcomm.view.activity

import android.app.Activity
import android.content.Intent
import android.speech.RecognizerIntent
import android.view.MenuItem
import com.arlib.floatingsearchview.FloatingSearchView
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion
import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.database.RepositoryFactory
import com.torvevex.devcomm.data.database.entity.Contact
import com.torvevex.devcomm.data.database.repo.ContactRepo
import com.torvevex.devcomm.listener.ResultListener
import com.torvevex.devcomm.view.activity.SearchActivity.Companion.BLANK_SPACE
import com.torvevex.devcomm.view.activity.SearchActivity.Companion.DELIM_AND
import com.torvevex.devcomm.view.adapter.DepartmentEmployeesAdapter
import com.torvevex.devcomm.view.adapter.SearchQueryChipAdapter
import com.google.android.flexbox.FlexboxLayoutManager
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.activity_search_employee.*

class SearchEmployeeActivity : CoreActivity() {

    private lateinit var mContactRepository: ContactRepo
    // A new instance is created on every loadChips call, and only that latest instance carries a
    // removal listener.
    private lateinit var mSearchQueryChipAdapter: SearchQueryChipAdapter

    override fun getLayoutRes(): Int {
        return R.layout.activity_search_employee
    }

    override fun onCreate() {
        rvSearchEmployee.setEmptyView(viewEmpty)
        tvEmptyView.text = getString(R.string.message_no_contact_found)
        mContactRepository = RepositoryFactory.getContactRepository(this)

        mEmployeeSearchView.setOnMenuItemClickListener(object : FloatingSearchView.OnMenuItemClickListener {
            override fun onActionMenuItemSelected(item: MenuItem?) {
                startVoiceRecognitionActivity()
            }

        })

        mEmployeeSearchView.setOnHomeActionClickListener(object : FloatingSearchView.OnHomeActionClickListener {
            override fun onHomeClicked() {
                mActivity.onBackPressed()
            }
        })

        mEmployeeSearchView.setOnQueryChangeListener(object : FloatingSearchView.OnQueryChangeListener {
            override fun onSearchTextChanged(oldQuery: String, newQuery: String) {

                // Suggestions are cleared only when the text goes from non-empty to empty, but
                // every change still reruns loadQuery, so emptying the field lists all contacts.
                if (oldQuery != "" && newQuery == "") {
                    mEmployeeSearchView.clearSuggestions()
                }

                Logger.e("Search:" + newQuery)
                // Trimming means leading spaces cannot stop the hotword prefix checks from
                // matching.
                loadQuery(newQuery.trim())
            }
        })

        mEmployeeSearchView.setOnSearchListener(object : FloatingSearchView.OnSearchListener {
            override fun onSearchAction(currentQuery: String?) {}
            override fun onSuggestionClicked(searchSuggestion: SearchSuggestion?) {
                val empSuggestion: EmployeeSuggestion = searchSuggestion as EmployeeSuggestion

                ProfileActivity.startActivity(mActivity, empSuggestion.id)
            }
        })

        // Focus the search field once the view is laid out
        mEmployeeSearchView.post(object : Runnable {
            override fun run() {
                mEmployeeSearchView.setSearchFocused(true)
            }
        })
    }

    private fun loadContacts(contacts: List<Contact>, query: String?) {
        // A new adapter is built for each result set, and the query is passed along with the
        // contacts.
        val employeeAdapter = DepartmentEmployeesAdapter(this, contacts, query)
        rvSearchEmployee.adapter = employeeAdapter
    }

    private fun startVoiceRecognitionActivity() {
        val mIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        mIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        mIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Search Employee")
        // The recognizer's result comes back in onActivityResult, which only checks resultCode.
        startActivityForResult(mIntent, 101)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            val results = data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
            if (results != null && !results.isEmpty()) {
                Logger.w(results.toString())

                // Only the first, top-ranked transcription is used, and it is passed to loadQuery
                // untrimmed.
                val spokenText = results[0]
                mEmployeeSearchView.setSearchText(spokenText)

                loadQuery(spokenText)
            }
        }
    }


    private fun loadQuery(query: String) {
        // Skill mode takes everything after the first BLANK_SPACE as skills. For example, a
        // hotword followed by "android" plus DELIM_AND plus "java" becomes "android java", so each
        // skill becomes its own chip.
        if (query.startsWith(getString(R.string.hotword_skill))
                || query.startsWith(getString(R.string.hotword_sepcialities))
                || query.startsWith(getString(R.string.hotword_skills))
                || query.startsWith(getString(R.string.hotword_expertise))) {

            val spaceIndex = query.indexOf(BLANK_SPACE, 0, false)
            var strSkills = ""

            // With no space, as when the hotword stands alone, strSkills stays empty and
            // searchSkills lists all contacts.
            if (spaceIndex >= 0) {
                strSkills = query.substring(spaceIndex, query.length).trim { it <= ' ' }
                if (strSkills.contains(DELIM_AND)) {
                    // DELIM_AND is compiled as a regex, so any regex metacharacters in it take
                    // effect.
                    strSkills = strSkills.replace(DELIM_AND.toRegex(), BLANK_SPACE)
                }
            }

            Logger.d("Search Skills: " + strSkills)

            loadChips(strSkills)

            searchSkills(strSkills)

        } else {
            Logger.d("Search Person " + query)
            loadChips(query)
            searchPerson(query)
        }
    }

    private fun loadChips(query: String) {
        // A blank query gives no chips; split keeps the empty pieces that consecutive separators
        // produce.
        val searchText = if (query.isNotBlank()) query.split(BLANK_SPACE) else emptyList()
        rvEmployeesQuery.layoutManager = FlexboxLayoutManager(this)
        mSearchQueryChipAdapter = SearchQueryChipAdapter(this, ArrayList(searchText))
        rvEmployeesQuery.adapter = mSearchQueryChipAdapter
    }


    private fun searchPerson(query: String?) {

        // Blank text lists every contact. One word matches first or last name, and two words match
        // first plus last name. Three or more words load nothing, so the previous results stay. A
        // null query also loads nothing.
        if (query != null && query.trim().isEmpty()) {
            loadContacts(getAllContacts(), query)

        } else {
            val split = query?.split(BLANK_SPACE)
            val splitSize = split?.size

            if (splitSize == 1) {
                loadContacts(mContactRepository.searchContactByFirstOrLastName(
                        split!![0].trim()).orEmpty(), query)

            } else if (splitSize == 2) {
                loadContacts(mContactRepository.searchContactByName(
                        split!![0].trim(), split[1].trim()).orEmpty(), query)
            }
        }

        // Removing a chip deletes every occurrence of its text from the query and searches again
        // without rebuilding the chips. For example, removing "smith" from "john smith" leaves
        // "john", which becomes a one-word search.
        mSearchQueryChipAdapter.setMQueryRemoveListener(object : ResultListener<String> {
            override fun onResult(result: String) {
                val newQuery = query?.replace(result, "")?.trim()
                searchPerson(newQuery)
            }
        })
    }

    private fun searchSkills(query: String?) {
        val contacts: List<Contact>
        // Blank text lists all contacts; a null query reaches getContactBySkills as an empty
        // string.
        if (query != null && query.trim().isEmpty()) {
            contacts = getAllContacts()
        } else {
            contacts = mContactRepository.getContactBySkills(query.orEmpty())
        }
        loadContacts(contacts, query)


        mSearchQueryChipAdapter.setMQueryRemoveListener(object : ResultListener<String> {
            override fun onResult(result: String) {
                // This works the same way as the name-chip removal, rerunning the skill search
                // with the chip text stripped out.
                val newQuery = query?.replace(result, "")?.trim()
                searchSkills(newQuery)
            }
        })
    }

    private fun getAllContacts(): List<Contact> {
        Logger.d("All Contacts")
        // A null repository result becomes an empty list, so the callers never handle null.
        return mContactRepository.getContacts().orEmpty()
    }

}
