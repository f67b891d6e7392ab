/*
 * Screen for nominating a contact: the user picks a contact from an autocomplete list, writes a
 * reason and taps save. onCreate sets up the toolbar and fills the autocomplete from the contact
 * repository. A list click stores the chosen Contact in mContact, which submitNomination later
 * checks against the field's text. If both checks pass, the contact id and reason go to the EOM
 * service through ResponseManager. On success the server message is shown in a toast and the
 * screen closes.
 */
package com.torvevex.devcomm.view.activity

import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.Toast
import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.database.RepositoryFactory
import com.torvevex.devcomm.data.database.entity.Contact
import com.torvevex.devcomm.data.network.entity.entity.BaseEntity
import com.torvevex.devcomm.data.retrofit.manager.ResponseManager
import com.torvevex.devcomm.data.retrofit.manager.RetrofitClient
import com.torvevex.devcomm.view.adapter.ContactBaseAdapter
import com.google.android.gms.tasks.OnSuccessListener
import kotlinx.android.synthetic.main.activity_add_nomination.*

class AddEOMNominationActivity : CoreActivity() {

    // Set only by a list click and not cleared when the user edits the text afterwards, so
    // submitNomination compares its fullName with the field.
    private var mContact: Contact? = null

    override fun getLayoutRes(): Int {
        return R.layout.activity_add_nomination
    }

    override fun onCreate() {

        initToolbar()
        setContactAdapter()
    }

    private fun initToolbar() {

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        setToolbarTitle(getString(R.string.title_eom))

        imgToolbarUserProfile.visibility = View.GONE
        frameNotifications.visibility = View.GONE
    }

    private fun setContactAdapter() {

        // Suggestions appear after one typed character.
        edtEOMContact.threshold = 1

        // A null result from the repository becomes an empty list, so the adapter always gets a
        // list.
        val contacts = RepositoryFactory.getContactRepository(
            context = mActivity
        ).getContactsForEOMNominations().orEmpty().toMutableList()

        edtEOMContact.setAdapter(
            ContactBaseAdapter(
                mActivity,
                contacts
            )
        )

        edtEOMContact.onItemClickListener =
            AdapterView.OnItemClickListener { parent, _, position, _ ->
                mContact = parent.getItemAtPosition(position) as Contact
                edtEOMContact.setText(mContact?.fullName)
                // Moves the cursor to the end of the inserted name.
                edtEOMContact.setSelection(edtEOMContact.text.length)
            }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_action_save, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {

            android.R.id.home -> {
                onBackPressed()
            }

            R.id.action_save -> {
                submitNomination()
            }
        }

        // The superclass result is returned even for the two items handled above.
        return super.onOptionsItemSelected(item)
    }

    private fun submitNomination() {

        // hasError becomes true when any check fails; the nomination is sent only if it stays
        // false.
        var hasError = false

        edtEOMContact.error = null
        edtEOMComment.error = null

        // The typed text must still match the contact picked from the list
        if (mContact == null) {
            edtEOMContact.error = "Please select employee"
            hasError = true
        } else if (mContact!!.fullName != edtEOMContact.text.toString().trim()) {
            edtEOMContact.error = "Please select employee"
            hasError = true
        }

        val eomReason = edtEOMComment.text.toString().trim()

        when {
            eomReason.isBlank() -> {
                edtEOMComment.error = "Please add reason for Nomination"
                hasError = true
            }
            // A reason of 59 characters after trimming fails here, while 60 or more passes. Blank
            // reasons are caught by the first branch, so only one message shows.
            eomReason.length < 60 -> {
                edtEOMComment.error = "Please describe reason for Nomination"
                hasError = true
            }
        }

        if (!hasError) {

            val eomService = RetrofitClient.getEOMService()

            // mContact is non-null here, because a null contact sets hasError above.
            val call = eomService.addNomination(
                mContact!!.id, eomReason
            )

            // Only a success listener is attached, so the screen closes after a successful call
            // and otherwise stays open.
            ResponseManager(
                context = mActivity
            ).handleCall(call).addOnSuccessListener(object : OnSuccessListener<BaseEntity> {

                override fun onSuccess(entity: BaseEntity) {

                    Toast.makeText(
                        mActivity,
                        entity.message,
                        Toast.LENGTH_LONG
                    ).show()
                    // Runs after the toast is shown and leaves the screen.
                    mActivity.onBackPressed()
                }
            })
        }
    }
}
