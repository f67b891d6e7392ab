/*
 * Lets the user pick a set of contacts and returns them to the caller. The caller passes the
 * contacts already chosen as a serialized list under CONTACT_MODEL_EXTRA, plus an optional
 * IS_EDIT_MODE flag. onCreate loads every contact except the signed-in user into
 * ContactPickerAdapter, sorted by full name, and seeds the adapter's mContactMap with the chosen
 * ones. Outside edit mode, department chips move a whole department into or out of that map; the
 * list is then re-sorted and the current search text is applied again. Saving sends mContactMap's
 * values back under the same extra with RESULT_OK.
 */
package com.torvevex.devcomm.view.activity

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.airbnb.lottie.LottieAnimationView
import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.database.RepositoryFactory
import com.torvevex.devcomm.data.database.entity.Contact
import com.torvevex.devcomm.data.database.repo.ContactRepo
import com.torvevex.devcomm.data.preferences.ProfileHelper
import com.torvevex.devcomm.listener.ResultListener
import com.torvevex.devcomm.utils.view.hideKeyboard
import com.torvevex.devcomm.utils.view.setVisibility
import com.torvevex.devcomm.view.adapter.ContactPickerAdapter
import com.torvevex.devcomm.view.adapter.DepartmentChipAdapter
import com.torvevex.devcomm.widget.recyclerview.MaterialRecyclerView
import com.rengwuxian.materialedittext.MaterialEditText
import java.io.Serializable

class ContactPickerActivity : CoreActivity() {
    /**
     * Set from the IS_EDIT_MODE extra. When true, the department chip row is hidden and its
     * adapter and listeners are never created, so mDepartmentChipAdapter stays uninitialized.
     */
    var isEditMode = false
    private lateinit var mDepartmentChipAdapter: DepartmentChipAdapter
    private lateinit var mContactPickerAdapter: ContactPickerAdapter
    private lateinit var mContactRepository: ContactRepo

    override fun onCreate() {
        findViewById<RelativeLayout>(R.id.rlToolbarCustomView).visibility = View.GONE

        setToolbarTitle(getString(R.string.title_select_member))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_close_24dp)
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        mContactRepository = RepositoryFactory.getContactRepository(mActivity)

        // Keyed by contact id, so if the incoming list repeats an id, the last contact with that
        // id is kept. This map becomes the adapter's selection map below.
        val contactIdSet = mutableMapOf<Long, Contact>()

        // Without extras the picker starts with nothing selected and not in edit mode. The cast
        // expects the caller to have stored an ArrayList of Contact under CONTACT_MODEL_EXTRA.
        if (intent?.extras != null) {
            (intent?.extras!!.getSerializable(CONTACT_MODEL_EXTRA) as ArrayList<Contact>)
                    .forEach { contact -> contactIdSet[contact.id] = contact }
            isEditMode = intent?.extras!!.getBoolean(IS_EDIT_MODE)
        }

        // Pull-to-refresh is switched off, so the list is filled once from the repository in this
        // method.
        findViewById<SwipeRefreshLayout>(R.id.lyt_swipe_refresh).isEnabled = false
        findViewById<MaterialRecyclerView>(R.id.rv_basic)
            .setProgressView(findViewById<LottieAnimationView>(R.id.progress_rv))
        findViewById<MaterialRecyclerView>(R.id.rv_basic).setEmptyView(findViewById<RelativeLayout>(R.id.viewEmpty))

        if (isEditMode) {
            findViewById<MaterialRecyclerView>(R.id.rv_departments).setVisibility(false)
        } else {
            findViewById<MaterialRecyclerView>(R.id.rv_departments).layoutManager =
                LinearLayoutManager(
                    mActivity,
                    LinearLayoutManager.HORIZONTAL,
                    false
                )
            mDepartmentChipAdapter = DepartmentChipAdapter(mActivity)
            findViewById<MaterialRecyclerView>(R.id.rv_departments).adapter = mDepartmentChipAdapter

            // Must run after mDepartmentChipAdapter is assigned, because it sets listeners on that
            // adapter.
            setDepartmentChangeListener()
        }

        // Copied into a mutable map so the signed-in user's id can be removed from this copy. Null
        // values are then dropped and the rest ordered by fullName.
        val contactResultList = mContactRepository.getContactsMap().toMutableMap()
        contactResultList.remove(ProfileHelper.getUserId(mActivity))
        val contactMapSortedByName = contactResultList.values.filterNotNull().sortedBy { it.fullName }

        mContactPickerAdapter = ContactPickerAdapter(mActivity, contactMapSortedByName.toMutableList())
        // Selection state lives in the adapter's map, which both department listeners and the save
        // action read and change.
        mContactPickerAdapter.mContactMap = contactIdSet
        findViewById<MaterialRecyclerView>(R.id.rv_basic).adapter = mContactPickerAdapter

        val dividerItemDecoration = DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL)
        findViewById<MaterialRecyclerView>(R.id.rv_basic).addItemDecoration(dividerItemDecoration)

        findViewById<MaterialEditText>(R.id.edtSearchMember)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(e: Editable?) {
                }

                override fun beforeTextChanged(c: CharSequence?, s: Int, b: Int, a: Int) {
                }

                // Each text change filters the list again with the whole current text.
                override fun onTextChanged(c: CharSequence?, s: Int, b: Int, a: Int) {
                    onQueryTextChange(c.toString())
                }
            })
    }

    private fun setDepartmentChangeListener() {
        // Selecting a department marks each of its contacts as chosen and takes it out of the
        // visible list, skipping the signed-in user. For example, a department of three that
        // includes the user adds two entries to mContactMap and removes two rows.
        mDepartmentChipAdapter.mDepartmentAddListener = object : ResultListener<String> {
            override fun onResult(department: String) {
                mContactRepository.getContactsByDept(department).forEach {
                    if (it.id == ProfileHelper.getUserId(mActivity)) return@forEach
                    mContactPickerAdapter.mContactMap[it.id] = it
                    mContactPickerAdapter.remove(it.id)
                }
                // The list is sorted while holding a lock on itself; the remove listener adds and
                // sorts under the same lock.
                synchronized(mContactPickerAdapter.mContactModelList) {
                    mContactPickerAdapter.mContactModelList.sort()
                }
                // Applying the current query again keeps the shown rows in line with the changed
                // list.
                onQueryTextChange(findViewById<MaterialEditText>(R.id.edtSearchMember).text.toString())
            }
        }

        // The reverse of the add listener: the department's contacts leave the selection, are
        // appended back to the list, and the list is then sorted.
        mDepartmentChipAdapter.mDepartmentRemoveListener = object : ResultListener<String> {
            override fun onResult(department: String) {
                synchronized(mContactPickerAdapter.mContactModelList) {
                    mContactRepository.getContactsByDept(department).forEach {
                        if (it.id == ProfileHelper.getUserId(mActivity)) return@forEach
                        mContactPickerAdapter.mContactMap.remove(it.id)
                        mContactPickerAdapter.mContactModelList.add(it)
                    }
                    mContactPickerAdapter.mContactModelList.sort()
                }
                onQueryTextChange(findViewById<MaterialEditText>(R.id.edtSearchMember).text.toString())
            }
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_contact_picker
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_action_save, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                this.onBackPressed()
                return true
            }
            R.id.action_save -> {
                mActivity.hideKeyboard()
                val resultIntent = Intent()
                // The result holds whatever is in the adapter's selection map, in the map's order,
                // copied into a list so it can go into the intent as Serializable.
                val contactModelList = mContactPickerAdapter.mContactMap.values
                resultIntent.putExtra(CONTACT_MODEL_EXTRA, contactModelList.toMutableList() as Serializable)
                setResult(Activity.RESULT_OK, resultIntent)
                finish()
            }
        }
        // Returns the superclass result for items other than home.
        return super.onOptionsItemSelected(item)
    }

    /**
     * The text watcher and both department listeners all reach the adapter's filter through this
     * one method.
     */
    fun onQueryTextChange(newText: String) {
        mContactPickerAdapter.filter.filter(newText)
    }

    companion object {
        /**
         * The same key carries the preselected contacts in and the chosen contacts out.
         */
        const val CONTACT_MODEL_EXTRA = "CONTACT_MODEL_EXTRA"
        const val IS_EDIT_MODE = "IS_EDIT_MODE"
    }
}
