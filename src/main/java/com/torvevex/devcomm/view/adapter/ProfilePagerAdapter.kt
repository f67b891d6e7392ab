/*
 * Supplies the pages of a profile screen, where every page is a fragment made for the same contact
 * id. The titles list built in init sets both the tab labels and the page count. Contact, about
 * and expertise are always added, and a fourth words tab is added only when
 * ProfileHelper.fromBarodaOffice returns true.
 */
package com.torvevex.devcomm.view.adapter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.database.RepositoryFactory
import com.torvevex.devcomm.data.database.repo.ContactRepo
import com.torvevex.devcomm.data.preferences.ProfileHelper
import com.torvevex.devcomm.view.fragment.ProfileAboutFragment
import com.torvevex.devcomm.view.fragment.ProfileContactFragment
import com.torvevex.devcomm.view.fragment.ProfileExpertiseFragment
import com.torvevex.devcomm.view.fragment.ProfileWordsFragment

class ProfilePagerAdapter(
    context: Context,
    val id: Long,
    fm: FragmentManager
) : FragmentStatePagerAdapter(fm) {

    val contactRepository: ContactRepo =
        RepositoryFactory.getContactRepository(context)

    /**
     * The list starts with room for three titles and grows to four when the words tab is added.
     */
    val mProfileList: MutableList<String> = ArrayList(3)

    init {
        mProfileList.add(context.getString(R.string.tab_title_contact))
        mProfileList.add(context.getString(R.string.tab_title_about))
        mProfileList.add(context.getString(R.string.tab_title_expertise))

        if (ProfileHelper.fromBarodaOffice(context))
            mProfileList.add(context.getString(R.string.title_words))
    }

    override fun getItem(position: Int): Fragment {

        // Positions 0 to 2 match the fixed titles; any other position gives the words fragment,
        // which is reached only when getCount returns 4.
        return when (position) {
            0 -> ProfileContactFragment.newInstance(id)
            1 -> ProfileAboutFragment.newInstance(id)
            2 -> ProfileExpertiseFragment.newInstance(id)
            else -> ProfileWordsFragment.newInstance(id)
        }
    }

    override fun getCount(): Int = mProfileList.size

    override fun getPageTitle(position: Int): CharSequence? {
        return mProfileList.get(position)
    }
}
