/*
 * Shows department tabs over a view pager and keeps one filter map that EventBus filter events
 * update and then push to each added department fragment. Reselecting a tab posts a sort event for
 * that tab's department, and the filter button opens a dialog handed the current map. setTitle
 * stores a department's count in the adapter and relabels its tab. onStart and onStop swap two
 * toolbar icons and register or unregister with EventBus, so events reach this fragment only while
 * it is started.
 */
package com.torvevex.devcomm.view.fragment

import android.content.Context
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView

import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.preferences.ProfileHelper
import com.torvevex.devcomm.events.EmployeeFilterEvent
import com.torvevex.devcomm.events.EmployeeSortEvent
import com.torvevex.devcomm.listener.EmployeeFilterListener
import com.torvevex.devcomm.utils.view.setVisibility
import com.torvevex.devcomm.view.activity.CoreActivity
import com.torvevex.devcomm.view.adapter.DepartmentPagerAdapter
import com.torvevex.devcomm.view.dialog.EmployeeFilterDialog
import com.google.android.material.tabs.TabLayout

import kotlinx.android.synthetic.main.fragment_employees.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class EmployeesFragment : CoreFragment() {

    /**
     * Keyed by the event's action; an action whose filter arrives empty is removed rather than
     * stored with an empty list.
     */
    private val mFilterMap = hashMapOf<String, List<String>>()
    private lateinit var mDepartmentPagerAdapter : DepartmentPagerAdapter

    override fun getLayoutRes() = R.layout.fragment_employees

    override fun onCreateView() {
        (activity as? CoreActivity)?.setToolbarTitle(getString(R.string.title_fragment_employee))
        // The adapter is lateinit, so setTitle or onEvent running before onCreateView would throw
        // UninitializedPropertyAccessException.
        mDepartmentPagerAdapter =
            DepartmentPagerAdapter(requireActivity(), childFragmentManager)
        rootView.viewPagerEmployees.adapter = mDepartmentPagerAdapter
        rootView.tabLayoutEmployees.setupWithViewPager(rootView.viewPagerEmployees)
        rootView.tabLayoutEmployees.addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {}
            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            // Only a tap on the tab that is already selected sorts; choosing a new tab does
            // nothing here.
            override fun onTabReselected(tab: TabLayout.Tab?) {
                // post a sort event for the current department
                val position = rootView.viewPagerEmployees.currentItem
                EventBus.getDefault()
                    .post(
                        EmployeeSortEvent(
                            mDepartmentPagerAdapter.getTitle(
                                position
                            )
                        )
                    )
            }
        })
        // The button is shown only in developer mode; the ?. calls skip both steps when the layout
        // has no such view.
        rootView.fabFilterEmployee?.setVisibility(ProfileHelper.isDeveloperModeEnabled(mActivity as Context))
        rootView.fabFilterEmployee?.setOnClickListener { _ ->
            val employeeFilterDialog = EmployeeFilterDialog()
            employeeFilterDialog.setFilterMap(mFilterMap)
            employeeFilterDialog.show(childFragmentManager, "EMPLOYEE_FILTER_DIALOG")
        }
    }

    override fun onStart() {
        super.onStart()
        mActivity.findViewById<FrameLayout>(R.id.frameNotifications).setVisibility(false)
        mActivity.findViewById<AppCompatImageView>(R.id.menuSearch).setVisibility(true)
        // Paired with unregister in onStop, so events posted while the fragment is stopped are not
        // delivered here.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        mActivity.findViewById<FrameLayout>(R.id.frameNotifications).setVisibility(true)
        mActivity.findViewById<AppCompatImageView>(R.id.menuSearch).setVisibility(false)
        EventBus.getDefault().unregister(this)
    }

    fun setTitle(deptName: String, count: Int) {
        // The count is stored even when no tab matches the name. For example, setTitle("QA", 4)
        // with QA at index 2 labels that tab "QA(4)".
        mDepartmentPagerAdapter.getDepartmentsCounts()[deptName] = count
        val position = mDepartmentPagerAdapter.getTitleIndex(deptName)
        if (position >= 0) {
            val tab = rootView.tabLayoutEmployees.getTabAt(position)
            tab?.text = "$deptName($count)"
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EmployeeFilterEvent) {
        // An empty filter clears that action, so the dialog can remove a criterion by sending no
        // values.
        if (event.filter.isNotEmpty()) {
            mFilterMap[event.action] = event.filter
        } else {
            mFilterMap.remove(event.action)
        }
        // Each eligible fragment gets the whole map, not just the changed entry; fragments not yet
        // added are skipped.
        for (fragment in mDepartmentPagerAdapter.getDepartmentFragments()) {
            if (fragment.isAdded && fragment is EmployeeFilterListener) {
                fragment.onFilter(mFilterMap)
            }
        }
    }

    /**
     * Returns the live map, so changes made by a caller show up in later onFilter calls.
     */
    fun getFilterMap(): HashMap<String, List<String>> {
        return mFilterMap
    }

}
