/*
 * Binds stored FCMNotification records to rows of a RecyclerView and lets rows be deleted both
 * from the screen and from the notification repository. Each row gets either a tinted icon chosen
 * from the record's action string or a contact photo. onCreateViewHolder inflates rows,
 * onBindViewHolder fills them from the items list, and refresh replaces that list's contents all
 * at once. removeAt deletes one record and, while others remain, shows a snackbar whose action
 * opens a confirmation dialog that clears the repository and the list together. Every change to
 * items is followed by a notify call, because getItemCount and binding both read that list.
 */
package com.torvevex.devcomm.view.adapter

import android.app.Activity
import android.graphics.PorterDuff
import android.text.TextUtils
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.database.DatabaseHelper
import com.torvevex.devcomm.data.database.RepositoryFactory
import com.torvevex.devcomm.data.database.entity.FCMNotification
import com.torvevex.devcomm.tools.setImageResource
import com.torvevex.devcomm.utils.calendar.CalendarUtils
import com.torvevex.devcomm.utils.view.getColorRes
import com.torvevex.devcomm.utils.view.setVisibility
import com.torvevex.devcomm.view.dialog.DialogListener
import com.torvevex.devcomm.view.dialogs.DialogFactory
import com.google.android.material.snackbar.Snackbar

/**
 * items is held and changed in place, so a caller that passed the list in sees the same changes.
 * context must be an Activity, because the snackbar looks up a view in it with findViewById.
 */
class NotificationListAdapter(
    val context: Activity, val items: MutableList<FCMNotification>
): RecyclerView.Adapter<NotificationViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
        // The row is inflated with parent for layout params but not attached (attachToRoot false),
        // because RecyclerView attaches rows itself.
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_notification_item, parent, false)
        return NotificationViewHolder(context, view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
        val item = items[position]
        // Stores the bound notification on the row and on the wishes button, so any code that
        // holds these views can read the record back from the tag.
        holder.itemView.tag = item
        holder.btnSendWishes.tag = item

        if(!TextUtils.isEmpty(item.title)) {
            holder.notificationTitle.text = item.title
        } else {
            // A blank or null title falls back to the fixed text "Alerts".
            holder.notificationTitle.text = "Alerts"
        }

        holder.notificationContent.text = item.message
        // Formats the time relative to now with second precision, in abbreviated form. For
        // example, a timestamp 90 seconds in the past shows a short "minutes ago" text.
        val timestamp = DateUtils.getRelativeTimeSpanString(item.timestamp, System.currentTimeMillis(),
            DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE)
        holder.notificationTime.text = timestamp

        // Holders are recycled, so the photo and the action layout are reset here before the cases
        // below turn them back on. Without this reset, a previous row's photo or wishes button
        // could show on an unrelated notification.
        holder.notificationPersonImage.setVisibility(false)
        holder.actionLyt.setVisibility(false)

        when(item.action) {
            "com.torvevex.devcomm.action.ACTION_UPDATE_MEETING" -> {
                holder.notificationIconBg.setColorFilter(context.getColorRes(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP)
                holder.notificationIcon.setImageResource(R.drawable.outline_supervisor_account_24)
            }
            "com.torvevex.devcomm.action.ACTION_CANCEL_TIME_OFF", "com.torvevex.devcomm.action.ACTION_APPROVE_TIME_OFF",
            "com.torvevex.devcomm.action.ACTION_DECLINE_TIME_OFF", "com.torvevex.devcomm.action.ACTION_NEW_TIME_OFF" -> {
                holder.notificationIconBg.setColorFilter(context.getColorRes(R.color.blue_300), PorterDuff.Mode.SRC_ATOP)
                holder.notificationIcon.setImageResource(R.drawable.ic_beach_access_black_24dp)
            }
            "com.torvevex.devcomm.action.NEW_CHAIN", "com.torvevex.devcomm.action.ACTION_WORD_CLAP_MILESTONE",
            "com.torvevex.devcomm.action.NEW_WORD" -> {
                holder.notificationIconBg.setColorFilter(context.getColorRes(R.color.purple_300), PorterDuff.Mode.SRC_ATOP)
                holder.notificationIcon.setImageResource(R.drawable.ic_spellcheck_black_24dp)
            }
            "com.torvevex.devcomm.action.ACTION_DELETE_MEETING", "com.torvevex.devcomm.action.ACTION_NEW_MEETING" -> {
                holder.notificationIconBg.setColorFilter(context.getColorRes(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP)
                holder.notificationIcon.setImageResource(R.drawable.outline_supervisor_account_24)
            }
            "com.torvevex.devcomm.action.ACTION_ALBUM", "com.torvevex.devcomm.action.NEW_ALBUM" -> {
                holder.notificationIconBg.setColorFilter(context.getColorRes(R.color.indigo_300), PorterDuff.Mode.SRC_ATOP)
                holder.notificationIcon.setImageResource(R.drawable.outline_event_24)
            }
            "com.torvevex.devcomm.action.BIRTHDAY", "com.torvevex.devcomm.action.WORK_ANNIVERSARY",
            "com.torvevex.devcomm.action.NEW_EMPLOYEE", "com.torvevex.devcomm.action.APPRAISAL" -> {
                // Falls back to an action icon only when no contact photo can be shown
                var isProcessing = false
                val extras = holder.getExtras(item)
                if (extras.containsKey("user_id")) {
                    // The extra goes through a string and a float before becoming a Long, so a
                    // stored value such as "42.0" becomes 42. A value that is not numeric makes
                    // toFloat throw NumberFormatException.
                    val userId = extras["user_id"].toString().toFloat().toLong()
                    val contact = DatabaseHelper.getContact(context, userId)
                    if(contact != null) {
                        holder.notificationPersonImage.setVisibility(true)
                        holder.notificationPersonImage.setImageResource(contact.image, true, true)
                    } else {
                        isProcessing = true
                    }
                } else {
                    isProcessing = true
                }
                // This runs when there is no user_id extra or no matching contact. NEW_EMPLOYEE
                // gets the person-add icon, and the other three actions get the cake icon.
                if(isProcessing) {
                    when(item.action) {
                        "com.torvevex.devcomm.action.BIRTHDAY", "com.torvevex.devcomm.action.WORK_ANNIVERSARY",
                        "com.torvevex.devcomm.action.APPRAISAL" -> {
                            holder.notificationIconBg.setColorFilter(context.getColorRes(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP)
                            holder.notificationIcon.setImageResource(R.drawable.outline_cake_24)
                        }
                        "com.torvevex.devcomm.action.NEW_EMPLOYEE" -> {
                            holder.notificationIconBg.setColorFilter(context.getColorRes(R.color.orange_300), PorterDuff.Mode.SRC_ATOP)
                            holder.notificationIcon.setImageResource(R.drawable.outline_person_add_24)
                        }
                    }
                }
            }
            else -> {
                holder.notificationIconBg.setColorFilter(context.getColorRes(R.color.grey_500), PorterDuff.Mode.SRC_ATOP)
                holder.notificationIcon.setImageResource(R.drawable.outline_notifications_24)
            }
        }

        // This second pass only decides the wishes button. It is shown for birthdays and work
        // anniversaries only when CalendarUtils.isToday is true for the notification timestamp.
        // The button icon depends on which of the two actions it is.
        when(item.action) {
            "com.torvevex.devcomm.action.BIRTHDAY", "com.torvevex.devcomm.action.WORK_ANNIVERSARY" -> {
                holder.actionLyt.setVisibility(CalendarUtils.isToday(item.timestamp))
                if(item.action == "com.torvevex.devcomm.action.BIRTHDAY") {
                    holder.btnSendWishes.setIconResource(R.drawable.outline_cake_24)
                } else {
                    holder.btnSendWishes.setIconResource(R.drawable.outline_card_giftcard_24)
                }
            }
        }

    }

    /**
     * Clears items before adding the new records, then redraws every row, so the adapter ends up
     * holding exactly the given records in the given order.
     */
    fun refresh(objects: List<FCMNotification>) {
        items.clear()
        items.addAll(objects)
        notifyDataSetChanged()
    }

    /**
     * The row is removed from the list and animated out first, then the record is deleted from the
     * repository by its id. The delete-all snackbar appears only when at least one item is left,
     * so removing the last row shows nothing.
     */
    fun removeAt(position: Int) {
        val notification = items[position]
        items.removeAt(position)
        notifyItemRemoved(position)
        val repository = RepositoryFactory.getFCMNotificationRepository(context)
        repository.deleteById(notification.id)
        if(items.isNotEmpty()) {
            showDeleteAllSnackbar()
        }
    }

    private fun showDeleteAllSnackbar() {
        // The snackbar is anchored to the view with id lytNotificationList, which must exist in
        // the hosting Activity's layout.
        val snackbar = Snackbar.make(context.findViewById(R.id.lytNotificationList), context.getString(
            R.string.message_delete_all_notification), Snackbar.LENGTH_LONG)
        snackbar.setAction(R.string.action_delete_all) {
            showDeleteConfirmationDialog()
        }
        snackbar.setActionTextColor(context.getColorRes(R.color.red_500))
        snackbar.show()
    }

    private fun showDeleteConfirmationDialog() {
        // Nothing changes unless the dialog reports true. On confirmation, the repository is
        // cleared before the in-memory list, and then all rows are redrawn.
        DialogFactory.showDeleteConfirmationDialog(context, R.string.message_confirm_delete_all_notification, object : DialogListener{
            override fun onClick(result: Boolean) {
                if(result) {
                    val repository = RepositoryFactory.getFCMNotificationRepository(context)
                    repository.clearAll()
                    items.clear()
                    notifyDataSetChanged()
                }
            }
        })
    }

}
