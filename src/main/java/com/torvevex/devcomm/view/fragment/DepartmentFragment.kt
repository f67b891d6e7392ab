/*
 * Shows a list of employee contacts that come from the contact repository, picked by the flags in
 * the fragment arguments and narrowed by the selected app, Android, device and zone filters. The
 * companion factories put the department name and at most one mode flag into the arguments.
 * loadContacts reads them on every resume and reloads on a matching EventBus event or an onFilter
 * call. It matches app-user ids against the filters, orders the result and hands it to the
 * adapter. When the parent is EmployeesFragment, the parent's title and filter map are also used.
 */
package com.torvevex.devcomm.view.fragment

import android.os.Bundle
import android.util.Log
import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.database.RepositoryFactory
import com.torvevex.devcomm.data.database.entity.Contact
import com.torvevex.devcomm.data.database.repo.ContactRepo
import com.torvevex.devcomm.data.firestore.helper.AppUserDataManager
import com.torvevex.devcomm.events.AppSyncEvent
import com.torvevex.devcomm.events.EmployeeSortEvent
import com.torvevex.devcomm.listener.EmployeeFilterListener
import com.torvevex.devcomm.services.BaseJobIntentService
import com.torvevex.devcomm.view.activity.MainActivity
import com.torvevex.devcomm.view.adapter.DepartmentEmployeesAdapter
import com.torvevex.devcomm.view.dialog.EmployeeFilterDialog
import kotlinx.android.synthetic.main.fragment_department.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DepartmentFragment : CoreFragment(), EmployeeFilterListener {

    companion object {

        const val KEY_BUNDLE_DEPT = "department_name"
        const val KEY_BUNDLE_SHOW_ALL = "show_all"
        const val KEY_BUNDLE_SHOW_BARODA_MANAGER = "show_baroda_manager"
        const val KEY_BUNDLE_SHOW_ASS_PROJECT_MANAGER = "show_ass_project_manager"

        /**
         * Builds on newInstance, so the arguments Bundle already exists and the flag is added next
         * to the department name.
         */
        fun getBarodaAdminInstance(departmentName: String): DepartmentFragment {
            val fragment = newInstance(departmentName)
            val bundle = fragment.arguments
            bundle?.putBoolean(KEY_BUNDLE_SHOW_BARODA_MANAGER, true)
            return fragment
        }

        fun getAssProjectManagerInstance(departmentName: String): DepartmentFragment {
            val fragment = newInstance(departmentName)
            val bundle = fragment.arguments
            bundle?.putBoolean(KEY_BUNDLE_SHOW_ASS_PROJECT_MANAGER, true)
            return fragment
        }

        fun getAllEmployeeInstance(departmentName: String): DepartmentFragment {
            val fragment = newInstance(departmentName)
            val bundle = fragment.arguments
            bundle?.putBoolean(KEY_BUNDLE_SHOW_ALL, true)
            return fragment
        }

        /**
         * Every other factory calls this one, so every instance carries KEY_BUNDLE_DEPT, which
         * loadContacts reads with !!.
         */
        fun newInstance(departmentName: String): DepartmentFragment {
            val args = Bundle()
            args.putString(KEY_BUNDLE_DEPT, departmentName)
            val fragment = DepartmentFragment()
            fragment.arguments = args
            return fragment
        }
    }


    /**
     * Built on first use, which is the first loadContacts call from onResume, after mActivity is
     * available.
     */
    private val mContactRepository: ContactRepo by lazy {
        RepositoryFactory.getContactRepository(mActivity)
    }

    /**
     * True keeps the repository's order. False re-sorts by ascending id. Each matching
     * EmployeeSortEvent flips it.
     */
    private var sortByName = true

    private lateinit var mDepartmentEmployeesAdapter: DepartmentEmployeesAdapter
    private var mDeptName: String = ""
    /**
     * Keys used by loadContacts are APP_VERSION, ANDROID_VERSION, DEVICE_INFO and COVID_ZONE, each
     * mapped to the selected values.
     */
    private val mFilterMap = HashMap<String, List<String>>()

    override fun getLayoutRes() = R.layout.fragment_department

    override fun onCreateView() {
        mDepartmentEmployeesAdapter = DepartmentEmployeesAdapter(mActivity)
        rootView.rvEmployees.adapter = mDepartmentEmployeesAdapter
        rootView.rvEmployees.setEmptyView(rootView.viewEmpty)
        (mActivity as? MainActivity)?.getZoneLiveData()?.value?.associateBy { it.district }?.let {
            mDepartmentEmployeesAdapter.setZoneMap(it)
        }
    }

    private fun loadContacts() {
        var contacts: List<Contact>
        val showAssPM = requireArguments().getBoolean(KEY_BUNDLE_SHOW_ASS_PROJECT_MANAGER, false)
        val showHeadPM = requireArguments().getBoolean(KEY_BUNDLE_SHOW_BARODA_MANAGER, false)
        val showAll = requireArguments().getBoolean(KEY_BUNDLE_SHOW_ALL, false)

        mDeptName = requireArguments().getString(KEY_BUNDLE_DEPT)!!

        // The order of the branches decides which flag wins if more than one is set: assistant
        // project manager, then office managers, then all contacts, then the department.
        contacts = when {
            showAssPM -> {
                mContactRepository.getAssProjectManager()
            }
            showHeadPM -> {
                mContactRepository.getManagersByOffice("2")
            }
            showAll -> {
                mContactRepository.getContacts().orEmpty()
            }
            else -> {
                mContactRepository.getContactsByDept(mDeptName)
            }
        }

        // The parent's filter map replaces whatever onFilter stored, so under EmployeesFragment
        // the parent's map is the one used.
        if (parentFragment is EmployeesFragment) {
            mFilterMap.clear()
            mFilterMap.putAll((parentFragment as EmployeesFragment).getFilterMap())
        }

        if (!mFilterMap.isNullOrEmpty()) {

            val allAppUsers = AppUserDataManager.getInstance(mActivity).allAppUsers
            val appInfoUserIdMap = HashMap<String, ArrayList<Long>>()
            val softwareUserIdMap = HashMap<String, ArrayList<Long>>()
            val deviceUserIdMap = HashMap<String, ArrayList<Long>>()
            val zoneUserIdMap = HashMap<String, ArrayList<Long>>()

            val zones = (mActivity as? MainActivity)?.getZoneLiveData()?.value

            // Puts each app user's id into buckets keyed by the word or manufacturer found in its
            // appInfo, software and hardware, and by zone.
            allAppUsers.forEach { user ->
                appInfoUserIdMap.getOrPut(EmployeeFilterDialog.findWord(user.appInfo)) { arrayListOf() }
                    .add(user.id)
                softwareUserIdMap.getOrPut(EmployeeFilterDialog.findWord(user.software)) { arrayListOf() }
                    .add(user.id)
                deviceUserIdMap.getOrPut(EmployeeFilterDialog.findManufacturer(user.hardware)) { arrayListOf() }
                    .add(user.id)
                // Users are grouped by the zone of the district they are located in
                if (user.userLocation != null && zones != null) {
                    // Takes the first zone whose district matches the user's location, ignoring
                    // case. Users with no match get no zone bucket.
                    zones.firstOrNull { zone ->
                        user.userLocation.equals(zone.district, ignoreCase = true)
                    }?.let { zone ->
                        zoneUserIdMap.getOrPut(zone.zone) { arrayListOf() }.add(user.id)
                    }
                }
            }
            // For each selected value, the ids in its bucket are added, so values within one
            // filter combine as a union.
            val appInfoIdList = mutableListOf<Long>()
            mFilterMap["APP_VERSION"]?.takeIf { it.isNotEmpty() }?.forEach {
                appInfoUserIdMap[it]?.takeIf { it.isNotEmpty() }?.let {
                    appInfoIdList.addAll(it)
                }
            }
            val softwareIdList = mutableListOf<Long>()
            mFilterMap["ANDROID_VERSION"]?.takeIf { it.isNotEmpty() }?.forEach {
                softwareUserIdMap[it]?.takeIf { it.isNotEmpty() }?.let {
                    softwareIdList.addAll(it)
                }
            }
            val hardwareIdList = mutableListOf<Long>()
            mFilterMap["DEVICE_INFO"]?.takeIf { it.isNotEmpty() }?.forEach {
                deviceUserIdMap[it]?.takeIf { it.isNotEmpty() }?.let {
                    hardwareIdList.addAll(it)
                }
            }
            val zoneIdList = mutableListOf<Long>()
            mFilterMap["COVID_ZONE"]?.takeIf { it.isNotEmpty() }?.forEach {
                zoneUserIdMap[it]?.takeIf { it.isNotEmpty() }?.let {
                    zoneIdList.addAll(it)
                }
            }
            val filterContacts = mutableListOf<Contact>()
            val contactsMap = mContactRepository.getContactsMap()
            val ids = contacts.map { it.id }
            // Only ids matching every non-empty filter are kept
            var commonIds: MutableList<Long> = mutableListOf()
            // If every id list is empty, commonIds stays empty and the result is no contacts.
            // Otherwise it starts from the loaded contact ids and is intersected with each filter
            // that has selected values. Example: contacts 1,2,3; APP_VERSION ids 2,3,9;
            // ANDROID_VERSION ids 3 gives 3. A filter with selected values but an empty id list
            // leaves nothing.
            if (appInfoIdList.isNotEmpty()
                || softwareIdList.isNotEmpty()
                || hardwareIdList.isNotEmpty()
                || zoneIdList.isNotEmpty()
            ) {
                commonIds = ids.toMutableList()
                if (!mFilterMap["APP_VERSION"].isNullOrEmpty()) {
                    commonIds = ids.intersect(appInfoIdList).toMutableList()
                }
                if (!mFilterMap["ANDROID_VERSION"].isNullOrEmpty()) {
                    commonIds = commonIds.intersect(softwareIdList).toMutableList()
                }
                if (!mFilterMap["DEVICE_INFO"].isNullOrEmpty()) {
                    commonIds = commonIds.intersect(hardwareIdList).toMutableList()
                }
                if (!mFilterMap["COVID_ZONE"].isNullOrEmpty()) {
                    commonIds = commonIds.intersect(zoneIdList).toMutableList()
                }
            }
            // Each kept id is looked up in the repository's full contact map. An id missing there
            // makes !! throw.
            commonIds.forEach { filterContacts.add(contactsMap[it]!!) }
            contacts = filterContacts
        }

        // A copy is sorted, so the list from the repository or the filter is not changed.
        val mFinalContactList2 = when {
            !sortByName -> {
                contacts.toMutableList().apply {
                    sortWith(Comparator { first, second -> compareValues(first.id, second.id) })
                }
            }
            else -> contacts
        }

        if (parentFragment == null) {
            Log.e("Frg", "parentFragment is null")
        } else if (parentFragment is EmployeesFragment) {
            Log.e("Frg", "parentFragment is EmployeesFragment")
            val employeesFragment = parentFragment as EmployeesFragment
            // The count given is the filtered list size, which matches the number of rows given to
            // the adapter.
            employeesFragment.setTitle(mDeptName, contacts.size)
        }
        mDepartmentEmployeesAdapter.refresh(mFinalContactList2)
    }

    override fun onResume() {
        super.onResume()
        // Contacts are reloaded before registering, so events are only received while the fragment
        // is resumed.
        loadContacts()
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: AppSyncEvent) {
        // Only app-user syncs trigger a reload, since the filter buckets are built from the
        // app-user data.
        if (event.action == BaseJobIntentService.EVENT_APP_USER_SYNC) {
            loadContacts()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EmployeeSortEvent) {
        // Compared with the department name from the arguments, so only the fragment for that
        // department toggles its order.
        if (event.deptName == mDeptName) {
            sortByName = !sortByName
            loadContacts()
        }
    }

    /**
     * Stores the new filters and reloads at once. When the parent is EmployeesFragment,
     * loadContacts replaces them with the parent's map.
     */
    override fun onFilter(filterMap: Map<String, List<String>>) {
        mFilterMap.clear()
        mFilterMap.putAll(filterMap)
        loadContacts()
    }
}
