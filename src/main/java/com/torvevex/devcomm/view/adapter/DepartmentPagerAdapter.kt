/*
 * Builds the department tabs for a pager. The tab list is "All" followed by the repository's
 * departments, with two special tabs moved to fixed slots. One fragment is made per tab up front,
 * in the same order, so titles and pages share indices. Tab labels append a member count from the
 * repository's count map, filling in the "All" and manager-tab counts on first request and caching
 * them in that map.
 */
package com.torvevex.devcomm.view.adapter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.torvevex.devcomm.constants.AppConstants
import com.torvevex.devcomm.data.database.RepositoryFactory
import com.torvevex.devcomm.data.database.repo.ContactRepo
import com.torvevex.devcomm.view.fragment.DepartmentFragment

class DepartmentPagerAdapter(context: Context, fragmentManager: FragmentManager) : FragmentStatePagerAdapter(fragmentManager) {

    private var departments: MutableList<String>
    private val contactRepository: ContactRepo
    private val BARODA_OFFICE_MANAGER = "${AppConstants.Office.BARODA_OFFICE} Manager"
    private val ASS_PROJECT_MANAGER = "APM"
    private val departmentFragments: MutableList<Fragment>
    private val departmentsCounts : MutableMap<String, Int>

    init {
        departmentFragments = ArrayList()
        departments = ArrayList()
        contactRepository = RepositoryFactory.getContactRepository(context)
        departments.add(0, "All")
        departments.addAll(contactRepository.getAllDepartments())

        // Example: ["All","A","B"] becomes ["All","A",BARODA_OFFICE_MANAGER,"B"], then "APM" is
        // removed if present and inserted at index 3, giving
        // ["All","A",BARODA_OFFICE_MANAGER,"APM","B"] even when no "APM" department existed.
        if (departments.size > 2) {
            departments.add(2, BARODA_OFFICE_MANAGER)
            departments.remove(ASS_PROJECT_MANAGER);
            departments.add(3, ASS_PROJECT_MANAGER)
        }

        departments.forEach {
            departmentFragments.add(getFragment(it))
        }

        // Loaded once here; entries missing for "All" and BARODA_OFFICE_MANAGER are added later by
        // getPageTitle.
        departmentsCounts = contactRepository.getAllDepartmentsCount().toMutableMap()

    }

    /**
     * Hands back the instance built in init, so each position always returns the same fragment
     * object.
     */
    override fun getItem(position: Int): Fragment {
        return departmentFragments[position]
    }

    /**
     * Chooses the factory by tab name, and every name that is not special gets a plain department
     * fragment.
     */
    private fun getFragment(dept: String): Fragment {
        return if (dept == "All") {
            DepartmentFragment.getAllEmployeeInstance(dept)
        } else if (dept == ASS_PROJECT_MANAGER) {
            DepartmentFragment.getAssProjectManagerInstance(dept)
        } else if (dept == BARODA_OFFICE_MANAGER) {
            DepartmentFragment.getBarodaAdminInstance(dept)
        } else {
            DepartmentFragment.newInstance(dept)
        }
    }

    fun getTitle(position: Int): String {
        return departments[position]
    }

    fun getDepartmentFragments(): MutableList<Fragment> {
        return departmentFragments
    }

    fun getDepartmentsCounts(): MutableMap<String, Int> {
        return departmentsCounts
    }

    /**
     * Returns -1 when no tab has that name.
     */
    fun getTitleIndex(deptName: String): Int {
        return departments.indexOf(deptName)
    }

    override fun getCount(): Int {
        return departments.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        val deptName = departments[position]

        // A tab whose name is neither in the count map nor special shows its bare name without a
        // count.
        return if (departmentsCounts.containsKey(deptName)) {
            return "$deptName(${departmentsCounts[deptName]})"
        } else if (deptName == "All") {
            departmentsCounts[deptName] = contactRepository.getContactCount()
            "$deptName(${departmentsCounts[deptName]})"
        } else if (deptName == BARODA_OFFICE_MANAGER) {
            departmentsCounts[deptName] = contactRepository.getManagersByOfficeCount("2")
            "$deptName(${departmentsCounts[deptName]})"
        } else {
            deptName
        }
    }
}
