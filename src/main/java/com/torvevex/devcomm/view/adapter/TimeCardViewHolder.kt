/*
 * Holds the three text views of a time card row, and opens AddTimeCardActivity with the card from
 * the row's tag when the row is clicked.
 */
package com.torvevex.devcomm.view.adapter

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.database.entity.TimeCard
import com.torvevex.devcomm.utils.view.ActivityFactory
import com.torvevex.devcomm.view.activity.AddTimeCardActivity
import org.zakariya.stickyheaders.SectioningAdapter

/**
 * One time card row. A tap opens the card for editing; the adapter stores the bound TimeCard as
 * the row's tag.
 */
class TimeCardViewHolder(val context: Context, itemView: View) : SectioningAdapter.ItemViewHolder(itemView) {

    val rootView: View = itemView
    val tvProjectName: AppCompatTextView = itemView.findViewById(R.id.tvProjectName)
    val tvTaskNo: AppCompatTextView = itemView.findViewById(R.id.tvTaskNo)
    val tvHours: AppCompatTextView = itemView.findViewById(R.id.tvHours)

    init {
        rootView.setOnClickListener {
            // A row with no tag, or with a tag of another type, ignores the tap.
            val timeCard = it.tag as? TimeCard ?: return@setOnClickListener
            val bundle = Bundle()
            // The card is passed in the bundle as a Serializable under AddTimeCardActivity's key.
            bundle.putSerializable(AddTimeCardActivity.EXTRA_TIME_CARD, timeCard)
            // The context must be an Activity, because the cast throws for any other context.
            ActivityFactory(context as Activity).startActivity(AddTimeCardActivity::class.java, bundle)
        }
    }
}
