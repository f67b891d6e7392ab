/*
 * Shows a full-screen dialog of filter chips in four groups: app version, Android version, device
 * manufacturer and, when a remote flag is on, COVID zone. The chip values are drawn from every
 * user that AppUserDataManager returns. Callers seed the selected values through setFilterMap.
 * Each selection list is handed by reference to its EmployeeFilterAdapter, and checkFilter reads
 * the same lists to decide whether the clear button shows. While the dialog is started it listens
 * for EmployeeFilterEvent on the main thread and rechecks the selection on each event.
 */
package com.torvevex.devcomm.view.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.firestore.helper.AppUserDataManager
import com.torvevex.devcomm.events.EmployeeFilterEvent
import com.torvevex.devcomm.firebase.config.RemoteConfig
import com.torvevex.devcomm.utils.view.setVisibility
import com.torvevex.devcomm.view.activity.MainActivity
import com.torvevex.devcomm.view.adapter.EmployeeFilterAdapter
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.material.button.MaterialButton
import java.util.Collections
import java.util.regex.Pattern
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class EmployeeFilterDialog : DialogFragment() {

    /**
     * Selected values for each filter group. The same list objects go to the adapters, so clearing
     * one here and calling notifyDataSetChanged updates that adapter's view.
     */
    private var mAppVersionList = ArrayList<String>()
    private var mAndroidVersionList = ArrayList<String>()
    private var mDeviceList = ArrayList<String>()
    private var mCovidZoneList = ArrayList<String>()

    private lateinit var mAppUserDataManager: AppUserDataManager

    private lateinit var rootView: View

    /**
     * Appends rather than replaces, so calling it twice adds the values twice. Keys absent from
     * the map leave their list unchanged.
     */
    fun setFilterMap(filterMap: Map<String, List<String>>) {
        if (filterMap.containsKey(FilterType.APP_VERSION)) {
            mAppVersionList.addAll(filterMap[FilterType.APP_VERSION]!!)
        }

        if (filterMap.containsKey(FilterType.ANDROID_VERSION)) {
            mAndroidVersionList.addAll(filterMap[FilterType.ANDROID_VERSION]!!)
        }

        if (filterMap.containsKey(FilterType.DEVICE_INFO)) {
            mDeviceList.addAll(filterMap[FilterType.DEVICE_INFO]!!)
        }

        if (filterMap.containsKey(FilterType.COVID_ZONE)) {
            mCovidZoneList.addAll(filterMap[FilterType.COVID_ZONE]!!)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.dialog_employee_filter, container, false)

        initUI()

        return rootView
    }

    private fun initUI() {
        val featureCovid19LocationActive = RemoteConfig(requireContext()).isFeatureCovid19LocationActive

        // Kept in a field, but only read here to get the user list.
        mAppUserDataManager = AppUserDataManager.getInstance(requireActivity())

        val employeeList = mAppUserDataManager.allAppUsers

        // Each group holds distinct values in ascending order. A user whose appInfo has no
        // parentheses adds an empty string, which sorts first.
        val appInfoList = employeeList.map { findWord(it.appInfo) }.toSet().sorted().toMutableList()
        val softwareList = employeeList.map { findWord(it.software) }.toSet().sorted().toMutableList()
        val hardwareList = employeeList.map { findManufacturer(it.hardware) }.toSet().sorted().toMutableList()
        // This stays empty, so no zone chips appear, when the flag is off, when the activity is
        // not a MainActivity or has no zone data yet, or when the zone list is empty.
        var covidZoneList: MutableList<String> = ArrayList()
        // Zones are looked up by district: associateBy keeps the last zone for a repeated
        // district. Users with a blank location are skipped, and a location with no matching
        // district counts as "Green".
        if (featureCovid19LocationActive) {
            (activity as? MainActivity)?.getZoneLiveData()?.value?.let { zoneList ->
                zoneList.associateBy { it.district }.takeIf { it.isNotEmpty() }?.let { localityZoneMap ->
                    covidZoneList = employeeList.filter { !it.userLocation.isNullOrBlank() }
                        .map { localityZoneMap[it.userLocation]?.zone ?: "Green" }.toSet().sorted().toMutableList()
                }
            }
        }

        // App Version
        val appInfoAdapter = EmployeeFilterAdapter(requireActivity(), appInfoList, mAppVersionList, FilterType.APP_VERSION)
        rootView.findViewById<RecyclerView>(R.id.rvAppVersionChips).layoutManager =
            FlexboxLayoutManager(requireActivity())
        rootView.findViewById<RecyclerView>(R.id.rvAppVersionChips).adapter = appInfoAdapter

        // Android Version
        val osInfoAdapter = EmployeeFilterAdapter(requireActivity(), softwareList, mAndroidVersionList, FilterType.ANDROID_VERSION)
        rootView.findViewById<RecyclerView>(R.id.rvAndroidVersionChips).layoutManager =
            FlexboxLayoutManager(requireActivity())
        rootView.findViewById<RecyclerView>(R.id.rvAndroidVersionChips).adapter = osInfoAdapter

        // Device Info
        val deviceInfoAdapter = EmployeeFilterAdapter(requireActivity(), hardwareList, mDeviceList, FilterType.DEVICE_INFO)
        rootView.findViewById<RecyclerView>(R.id.rvDeviceChips).layoutManager =
            FlexboxLayoutManager(requireActivity())
        rootView.findViewById<RecyclerView>(R.id.rvDeviceChips).adapter = deviceInfoAdapter

        // Covid Zone
        val covidZoneAdapter = EmployeeFilterAdapter(requireActivity(), covidZoneList, mCovidZoneList, FilterType.COVID_ZONE).apply {
            // Chip colours keyed by the exact zone strings produced above, including the "Green"
            // fallback.
            setItemColors(mapOf("Orange" to R.color.orange_300, "Red" to R.color.red_300, "Green" to R.color.green_300))
        }

        rootView.findViewById<RecyclerView>(R.id.rvCovidZoneChips).layoutManager = FlexboxLayoutManager(requireActivity())
        rootView.findViewById<RecyclerView>(R.id.rvCovidZoneChips).adapter = covidZoneAdapter
        // The zone chips and their title are hidden together when the remote flag is off.
        rootView.findViewById<RecyclerView>(R.id.rvCovidZoneChips).setVisibility(featureCovid19LocationActive)
        rootView.findViewById<AppCompatTextView>(R.id.rvCovidZoneTitle).setVisibility(featureCovid19LocationActive)

        rootView.findViewById<AppCompatImageView>(R.id.imgDownArrowFilterBottomSheet).setOnClickListener {
            this.dismiss()
        }

        // Empties every selection, redraws each group and posts one empty event per filter type.
        // Because this dialog is registered while started, those events reach onEvent, which hides
        // this button again.
        rootView.findViewById<MaterialButton>(R.id.btnAttendanceClearFilter).setOnClickListener {
            mAppVersionList.clear()
            appInfoAdapter.notifyDataSetChanged()

            mAndroidVersionList.clear()
            osInfoAdapter.notifyDataSetChanged()

            mDeviceList.clear()
            deviceInfoAdapter.notifyDataSetChanged()

            mCovidZoneList.clear()
            covidZoneAdapter.notifyDataSetChanged()

            EventBus.getDefault()
                .post(EmployeeFilterEvent(FilterType.APP_VERSION, Collections.emptyList()))
            EventBus.getDefault()
                .post(EmployeeFilterEvent(FilterType.ANDROID_VERSION, Collections.emptyList()))
            EventBus.getDefault()
                .post(EmployeeFilterEvent(FilterType.DEVICE_INFO, Collections.emptyList()))
            EventBus.getDefault()
                .post(
                    EmployeeFilterEvent(
                        FilterType.COVID_ZONE, Collections.emptyList()
                    )
                )
        }

        // Sets the clear button's starting visibility from the seeded selections.
        checkFilter()
    }

    override fun onStart() {
        super.onStart()
        // Sizing is done in onStart because the dialog window is only available once the dialog
        // exists.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Registration in onStart is paired with unregistering in onStop, so no events are
        // delivered while the dialog is stopped.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Any filter event, whatever its type or values, triggers a recheck of the current selection
     * lists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onEvent(event: EmployeeFilterEvent) {
        checkFilter()
    }

    /**
     * The clear button is visible exactly when at least one of the four groups has a selected
     * value.
     */
    private fun checkFilter() {
        if (mAppVersionList.isEmpty() && mAndroidVersionList.isEmpty() && mDeviceList.isEmpty() && mCovidZoneList.isEmpty()) {
            rootView.findViewById<MaterialButton>(R.id.btnAttendanceClearFilter).setVisibility(false)
        } else {
            rootView.findViewById<MaterialButton>(R.id.btnAttendanceClearFilter).setVisibility(true)
        }
    }

    companion object {
        /**
         * Returns the text inside the first pair of parentheses, using a non-greedy match. For
         * example, "app (2.1) (b)" gives "2.1", "()" gives "" and "plain" with no parentheses
         * gives "".
         */
        fun findWord(word: String): String {
            val p = Pattern.compile("\\((.*?)\\)")
            val m = p.matcher(word)

            if (m.find()) {
                return m.group(1)
            }

            return ""
        }

        /**
         * Returns the text before the first "|", or the whole string if there is none. For
         * example, "Acme|X1" gives "Acme". split always yields at least one element, so index 0
         * exists.
         */
        fun findManufacturer(word: String): String {
            return word.split("|")[0]
        }
    }

    /**
     * Keys shared by setFilterMap's map, the adapters and EmployeeFilterEvent to identify each
     * filter group.
     */
    object FilterType {
        const val APP_VERSION = "APP_VERSION"
        const val ANDROID_VERSION = "ANDROID_VERSION"
        const val DEVICE_INFO = "DEVICE_INFO"
        const val COVID_ZONE = "COVID_ZONE"
    }
}
