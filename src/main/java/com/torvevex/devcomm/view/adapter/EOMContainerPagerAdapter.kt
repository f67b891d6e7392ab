/*
 * Pages employee-of-the-month entries by nomination month, newest first. The constructor groups
 * entries into eomMap by their nominationMonth key and builds itemList from the distinct keys.
 * Each page gets a fragment for one month's group, a short month-year title parsed from the key,
 * and an optional nomination link looked up by the same key.
 */
package com.torvevex.devcomm.view.adapter

import android.os.Parcelable
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.torvevex.devcomm.data.network.entity.model.EmplOfMonth
import com.torvevex.devcomm.view.fragment.EOMFragment
import java.text.SimpleDateFormat
import java.util.Calendar

class EOMContainerPagerAdapter(eomList: List<EmplOfMonth>, fragmentManager: FragmentManager) : FragmentStatePagerAdapter(fragmentManager) {
    private var itemList: MutableList<String>
    private val eomMap = HashMap<String, ArrayList<EmplOfMonth>>()
    var nominationLinkMap: Map<String, String>? = null
        private set

    fun setNominationLinkMap(map: Map<String, String>?) {
        nominationLinkMap = map
    }
    init {
        eomList.forEach {
            var temp = eomMap[it.nominationMonth]
            if (temp == null) {
                temp = ArrayList()
                eomMap[it.nominationMonth] = temp
            }
            temp.add(it)
        }
        // The sorted set drops duplicates and orders keys ascending as strings, and reversing
        // makes them descending; this is chronological only when every key has the same
        // fixed-width year_month form.
        itemList = eomList.map { it.nominationMonth }.toSortedSet().toMutableList().reversed().toMutableList()
        itemList.sortedByDescending { it }
    }


    override fun getItem(position: Int): Fragment {

        // The assertion holds because every key in itemList came from the same entries that filled
        // eomMap.
        return EOMFragment.newInstance(eomMap[itemList[position]]!!)
    }

    override fun getCount() = itemList.size

    override fun getPageTitle(position: Int): CharSequence? {

        // Splits the key on "_" with the year first and the month second, so a key lacking either
        // part fails here.
        val dateItem = itemList[position].split("_")
        val month = dateItem[1].toInt()
        val year = dateItem[0].toInt()
        val tempCal = Calendar.getInstance()
        // Setting the day to 1 before the month keeps a current day such as 31 from rolling a
        // shorter month into the next one.
        tempCal.set(Calendar.DAY_OF_MONTH, 1)
        tempCal.set(Calendar.YEAR, year)
        // Calendar months are zero-based, so a month part of 3 becomes index 2.
        tempCal.set(Calendar.MONTH, month - 1)

        val format = SimpleDateFormat("MMM-yy")
        return format.format(tempCal.time)
    }


    /**
     * Returns null when the position is past the end, when no map has been set, or when the month
     * has no link.
     */
    fun getNominationLink(position: Int): String? {
        var link : String? = null
        if (itemList.size > position) {
            val month = itemList[position]
            link = nominationLinkMap?.get(month)
        }
        return link
    }


    override fun saveState(): Parcelable? {
        return null
    }

}
