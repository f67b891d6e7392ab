/*
 * Shows time cards in a sticky-header list with one section per date. setCardSection groups the
 * cards by date, builds an ItemSection holding the header text, the cards and their summed hours,
 * and then notifies the list. The library's count and bind callbacks all read the resulting
 * mItemSection by section and item index. Each header shows the day's total, coloured by the hour
 * bands in the companion object. refreshCards rebuilds every section from a new list.
 */
package com.torvevex.devcomm.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.database.entity.TimeCard
import com.torvevex.devcomm.utils.calendar.CalendarUtils
import com.torvevex.devcomm.utils.view.getColorRes

import org.zakariya.stickyheaders.SectioningAdapter

class TimeCardAdapter(
    val context: Context,
    timeCards: List<TimeCard>
) : SectioningAdapter() {

    /**
     * Holds one entry per distinct date, in the order groupBy first meets each date in the input,
     * not sorted.
     */
    private var mItemSection: ArrayList<ItemSection> = ArrayList()

    init {
        setCardSection(timeCards)
    }

    override fun getNumberOfSections(): Int {
        return mItemSection.size
    }

    override fun getNumberOfItemsInSection(sectionIndex: Int): Int {
        return mItemSection[sectionIndex].itemList.size
    }

    /**
     * Every section gets a date header row, and no section has a footer.
     */
    override fun doesSectionHaveHeader(sectionIndex: Int): Boolean {
        return true
    }

    override fun doesSectionHaveFooter(sectionIndex: Int): Boolean {
        return false
    }

    override fun onCreateItemViewHolder(parent: ViewGroup?, itemType: Int): ItemViewHolder {
        val v = LayoutInflater.from(parent!!.context)
            .inflate(R.layout.adapter_time_card, parent, false)
        return TimeCardViewHolder(context,v)
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup?, headerType: Int): HeaderViewHolder {
        val v = LayoutInflater.from(parent!!.context)
            .inflate(R.layout.adapter_time_card_header, parent, false)
        return TimeCardHeaderViewHolder(v)
    }

    override fun onBindItemViewHolder(
        viewHolder: ItemViewHolder?,
        sectionIndex: Int,
        itemIndex: Int,
        itemType: Int
    ) {
        val viewTimeCard = mItemSection.get(sectionIndex).itemList[itemIndex]
        val timeCardHolder = viewHolder as TimeCardViewHolder
        // Keeps the bound TimeCard on the row's root view tag.
        timeCardHolder.rootView.tag = viewTimeCard
        timeCardHolder.tvProjectName.text = viewTimeCard.projectName
        timeCardHolder.tvTaskNo.text = viewTimeCard.taskTitle
        // taskHours is turned into a Float before CalendarUtils.formatHours formats it.
        timeCardHolder.tvHours.text = CalendarUtils.formatHours(viewTimeCard.taskHours.toFloat())
    }

    override fun onCreateGhostHeaderViewHolder(parent: ViewGroup): GhostHeaderViewHolder {
        // The ghost header is a bare View of full width and wrapped height with no content.
        val v = View(parent.context)
        v.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        return GhostHeaderViewHolder(v)
    }

    override fun onBindHeaderViewHolder(
        viewHolder: HeaderViewHolder?,
        sectionIndex: Int,
        headerType: Int
    ) {
        val sectionDate = mItemSection.get(sectionIndex)
        val viewHeader = viewHolder as TimeCardHeaderViewHolder

        viewHeader.title.text = sectionDate.header
        // The total appears as plain Float text, such as 7.5.
        viewHeader.totolHours.text = sectionDate.totalHours.toString()
        viewHeader.totolHours.setTextColor(
            context.getColorRes(
                getTimeCardColorBasedOnHours(
                    sectionDate.totalHours
                )
            )
        )
    }

    fun refreshCards(timeCards: List<TimeCard>) {
        setCardSection(timeCards)
    }

    /**
     * Each call rebuilds mItemSection from scratch, so repeated refreshes replace the old sections
     * rather than adding to them.
     */
    private fun setCardSection(list: List<TimeCard>) {
        mItemSection.clear()
        //Group the cards by date.
        val groupedItems = list.groupBy {
            (CalendarUtils.format(
                CalendarUtils.yyyyMMddFormat,
                it.taskDate,
                CalendarUtils.MMMddyyyyFormat
            ))
        }

        //clear the Section items first.
        mItemSection.clear()

        for ((date, timeCard) in groupedItems) {
            var itemSection = ItemSection()
            itemSection.header = date
            itemSection.itemList = timeCard.toMutableList()
            // Each card's hours are added into a Double and then narrowed to Float, so cards of 2,
            // 3.5 and 4 hours give 9.5, which shows green.
            var total = 0.0
            for (card in timeCard) {
                val hoursPerProject = card.taskHours.toFloat()
                total = total.plus(hoursPerProject)
            }
            itemSection.totalHours = total.toFloat()
            mItemSection.add(itemSection)
        }

        // The list is notified only after every section has been rebuilt.
        notifyAllSectionsDataSetChanged()
    }

    companion object {
        /**
         * Returns a colour resource id, not a colour value: below 4.5 is red, 4.5 up to below 9 is
         * yellow, and 9 or more is green, so 4.5 gives yellow and 9.0 gives green.
         */
        fun getTimeCardColorBasedOnHours(mTotalHours: Float): Int {
            when {
                mTotalHours < 4.5f -> return R.color.red
                mTotalHours < 9.0f -> return R.color.yellow
                else -> return R.color.green
            }
        }
    }

}
