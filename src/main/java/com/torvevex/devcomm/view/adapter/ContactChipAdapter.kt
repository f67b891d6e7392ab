/*
 * Shows meeting members as chips in a RecyclerView. Each member is looked up in a contact map read
 * once at construction. The chip is colored by whether the member created the meeting, or
 * otherwise by their reply status, and the avatar is loaded through Glide as a circle-cropped chip
 * icon. Each chip's tag holds its bound position, which the close and click listeners read to
 * remove the member or open its profile. mIconTargets keeps one Glide target per holder, so an
 * older load is cleared before the holder is rebound.
 */
package com.torvevex.devcomm.view.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.torvevex.devcomm.R
import com.torvevex.devcomm.constants.MeetingMemberStatus
import com.torvevex.devcomm.data.database.RepositoryFactory
import com.torvevex.devcomm.data.database.entity.Contact
import com.torvevex.devcomm.data.database.entity.MeetingMember
import com.torvevex.devcomm.data.preferences.ProfileHelper
import com.torvevex.devcomm.utils.view.getColorRes
import com.torvevex.devcomm.view.activity.ProfileActivity

class ContactChipAdapter(private val context: Context,
                         val items: MutableList<MeetingMember>,
                         private val allowContactDelete: Boolean = true,
                         private val createdById:Long = 0L)
    : RecyclerView.Adapter<ContactChipViewHolder>() {

    /**
     * This is a snapshot taken at construction, so a member not in the map at that point shows as
     * N/A.
     */
    private val mMemberMap: Map<Long?, Contact?> =
        RepositoryFactory.getContactRepository(context).getContactsMap()
    /**
     * The signed-in user's id. That member's chip never gets a close icon.
     */
    private val mLoginId: Long = ProfileHelper.getUserId(context)
    /**
     * Keyed by holder so that a recycled holder's pending request can be cancelled before a new
     * one starts.
     */
    private val mIconTargets = mutableMapOf<ContactChipViewHolder, SimpleTarget<Bitmap>>()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ContactChipViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.adapter_contact_chips, parent, false)
        )

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ContactChipViewHolder, position: Int) {

        val member = items[position]
        val chipName = holder.chipName

        // Removal is offered only when the adapter allows it and the chip is not the signed-in
        // user.
        chipName.isCloseIconVisible =
            allowContactDelete && (member.memberId != mLoginId)

        val contact: Contact? = mMemberMap[member.memberId]
        var image = "https://tracker.example/public/images/avatar.png"

        if (contact != null) {

            holder.chipName.text = contact.fullName
            // The position is kept in the tag rather than captured, because the listeners read it
            // at click time.
            holder.chipName.tag = position
            holder.chipName.setOnCloseIconClickListener {
                val intValue = it.tag as Int
                // After a removal every later position shifts down by one, so notifyDataSetChanged
                // rebinds all chips and rewrites their tags. For example, removing position 1 of 3
                // makes the old position 2 bind as 1.
                items.removeAt(intValue)
                this.notifyDataSetChanged()
            }
            holder.chipName.setOnClickListener {
                val intValue = it.tag as Int
                val item = items[intValue]
                ProfileActivity.startActivity(context as Activity, item.memberId, false)
            }

            // The creator's color wins over any status, so a creator who answered NO still gets
            // the blue chip.
            if (createdById == member.memberId) {
                holder.chipName.setTextColor(getColorRes(context, R.color.grey_100))
                holder.chipName.setChipBackgroundColorResource(R.color.blue_400)
            } else {
                when (member.status) {
                    MeetingMemberStatus.NO -> {
                        holder.chipName.setTextColor(getColorRes(context, R.color.grey_100))
                        holder.chipName.setChipBackgroundColorResource(R.color.red_300)
                    }
                    MeetingMemberStatus.YES -> {
                        holder.chipName.setTextColor(getColorRes(context, R.color.grey_100))
                        holder.chipName.setChipBackgroundColorResource(R.color.green_300)
                    }
                    MeetingMemberStatus.MAYBE -> {
                        holder.chipName.setTextColor(getColorRes(context, R.color.grey_100))
                        holder.chipName.setChipBackgroundColorResource(R.color.deep_orange_300)
                    }
                    else -> {
                        // Any other status value gets a grey chip with dark text.
                        holder.chipName.setTextColor(getColorRes(context, R.color.grey_900))
                        holder.chipName.setChipBackgroundColorResource(R.color.grey_chip_200)
                    }
                }
            }
            // Only a found contact replaces the default avatar, and the !! requires that contact's
            // image to be non-null.
            image = contact.image!!
        } else {
            holder.chipName.text = "N/A"
            holder.chipName.tag = position
        }

        val options: RequestOptions = RequestOptions.circleCropTransform()

        // Clearing the old target cancels its load, so a late bitmap for a previous member does
        // not land on this chip.
        mIconTargets.remove(holder)?.let { Glide.with(context).clear(it) }
        mIconTargets[holder] = Glide.with(context)
            .asBitmap()
            .apply(options)
            .load(image)
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?) {
                    // Passing resources gives the drawable the screen density for sizing the
                    // bitmap.
                    val icon = BitmapDrawable(context.resources, resource)
                    holder.chipName.chipIcon = icon
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                    // When Glide clears this target, the chip icon is reset to the placeholder it
                    // passes in.
                    holder.chipName.chipIcon = placeholder
                }
            })

    }

    /**
     * Changes the list passed to the constructor in place, so any caller holding that reference
     * sees the new members too.
     */
    fun refresh(models: MutableList<MeetingMember>) {
        items.clear()
        items.addAll(models)
        this.notifyDataSetChanged()
    }
}
