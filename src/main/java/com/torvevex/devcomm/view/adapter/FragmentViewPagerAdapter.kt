/*
 * Gives a view pager a fixed list of fragments by position. Tab titles come from fragmentNameList
 * once it is set, and otherwise from each fragment's class name.
 */
package com.torvevex.devcomm.view.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * View pager adapter for all the fragment view pager.
 */
class FragmentViewPagerAdapter(fragmentManager: FragmentManager, private val fragmentList: List<Fragment>) :
	FragmentPagerAdapter(fragmentManager) {
	/**
	 * Renames the property setter so it does not clash on the JVM with setFragmentNameList below.
	 */
	@set:JvmName("assignFragmentNameList")
	var fragmentNameList: List<String>? = null

	override fun getCount(): Int {
		return fragmentList.size
	}

	fun setFragmentNameList(fragmentNameList: List<String>) {
		this.fragmentNameList = fragmentNameList
	}

	override fun getPageTitle(position: Int): CharSequence? {
		// If the names list is shorter than fragmentList, the missing positions throw.
		return if (fragmentNameList != null) fragmentNameList!![position] else fragmentList[position].javaClass.simpleName
	}

	override fun getItem(position: Int): Fragment {
		return fragmentList[position]
	}
}
