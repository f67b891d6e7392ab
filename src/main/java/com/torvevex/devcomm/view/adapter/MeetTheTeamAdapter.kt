/*
 * Lists team members in a RecyclerView and looks up each member's full contact record in the local
 * database when its row is bound. A row with a matching contact shows the name, designation and
 * photo, and tapping it opens the profile screen with a shared-image transition. A row with no
 * matching contact is cleared instead. The caller's list is held directly, so refresh also changes
 * the list that was passed in.
 */
package com.torvevex.devcomm.view.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.database.DatabaseHelper
import com.torvevex.devcomm.data.firestore.model.DevCommTeamMemberModel
import com.torvevex.devcomm.tools.setImageResource
import com.torvevex.devcomm.view.activity.CoreActivity
import com.torvevex.devcomm.view.activity.ProfileActivity

/**
 * itemList is held by reference, so clearing it in refresh also clears the caller's own list.
 */
class MeetTheTeamAdapter(private val activity: CoreActivity,
                         private val itemList: MutableList<DevCommTeamMemberModel>)
    : RecyclerView.Adapter<MeetTheTeamAdapter.MeetTheTeamViewHolder>() {

    /**
     * The activity is stored as a plain Activity and used for inflating, loading images and
     * starting transitions.
     */
    private val context: Activity = activity

    inner class MeetTheTeamViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvContactName: AppCompatTextView = itemView.findViewById(R.id.tvContactName)
        val tvContactDesignation: AppCompatTextView = itemView.findViewById(R.id.tvContactDesignation)
        val imgContact: AppCompatImageView = itemView.findViewById(R.id.imgContact)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MeetTheTeamViewHolder {
        val inflatedView = LayoutInflater.from(context).inflate(R.layout.adapter_contact, parent, false)
        return MeetTheTeamViewHolder(inflatedView)
    }

    override fun getItemCount() = itemList.size

    override fun onBindViewHolder(holder: MeetTheTeamViewHolder, position: Int) {

        val devCommTeamMemberModel = itemList[position]
        // The database lookup runs once on every bind and returns null when no contact has this
        // id.
        val contactModel = DatabaseHelper.getContact(context, devCommTeamMemberModel.id)

        // apply returns its non-null receiver, so the elvis branch runs only when the lookup found
        // nothing.
        contactModel?.apply {
            with(holder) {
                this.tvContactName.text = contactModel.fullName
                this.tvContactDesignation.text = contactModel.designation
                this.imgContact.setImageResource(contactModel.image, 24)
                // The row's tag holds the member, and the unmatched branch resets it to null.
                this.itemView.tag = devCommTeamMemberModel

                this.itemView.setOnClickListener {

                    // imgContact is paired under this transition name so the profile screen can
                    // animate the image from this row.
                    val options = ActivityOptionsCompat.makeSceneTransitionAnimation(context, Pair.create<View, String>(this.imgContact, "detail:header:image"))
                    ProfileActivity.startActivity(
                            context,
                            contactModel.id,
                            false,
                            options = options)
                }
            }
        } ?: with(holder) {
            // Holders are recycled, so every field is reset to stop an earlier row's text, image
            // or click handler from showing through.
            this.tvContactName.text = ""
            this.tvContactDesignation.text = ""
            Glide.with(context).clear(this.imgContact)
            this.itemView.tag = null
            this.itemView.setOnClickListener(null)
        }
    }

    /**
     * Clears and refills the same list the constructor was given, then rebinds every row.
     */
    fun refresh(list: List<DevCommTeamMemberModel>) {
        itemList.clear()
        itemList.addAll(list)
        notifyDataSetChanged()
    }
}
