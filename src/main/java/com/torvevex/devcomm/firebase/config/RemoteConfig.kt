package com.torvevex.devcomm.firebase.config

import android.content.Context
import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.firestore.model.DevCommTeamListConfig
import com.torvevex.devcomm.data.firestore.model.DevCommTeamMemberModel
import com.torvevex.devcomm.data.firestore.model.EmployeeConfig
import com.torvevex.devcomm.data.firestore.model.WodConfig
import com.torvevex.devcomm.data.preferences.ProfileHelper
import com.torvevex.devcomm.listener.ResultListener
import com.torvevex.networklib.json.JSONFactory
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import java.util.concurrent.TimeUnit

/**
 * Synchronizes the [RemoteConfig] from the firebase backend.
 *
 * The parameters of the remote config can be changed and synced
 * without releasing the new version of the apk.
 */
class RemoteConfig(val context: Context) {

    companion object {

        /**
         * Constants to get values for the remote config params.
         *
         * WARN: Its must be compatible with the names defined in [R.xml.remote_config_defaults]
         */
        private const val LAST_SUPPORTED_APP_VERSION = "last_supported_app_version"
        /**
         * Feature flags are read with getBoolean, so a key missing from both the server and the
         * defaults reads as false and the feature stays off.
         */
        private const val FEATURE_EOM_NATIVE = "feature_eom_native"
        private const val FEATURE_EOM_ENABLED = "feature_eom_enabled"
        private const val FEATURE_COVID19_LOCATION = "feature_covid19_location"

        /**
         * Link values are returned exactly as stored; only the attendance sheet id is trimmed.
         */
        private const val PRIVACY_POLICY_LINK = "privacy_policy_link"
        private const val TERMS_CONDITION_LINK = "terms_condition_link"
        private const val EOM_FORM_LINK = "eom_form_link"
        private const val VERSION_CHANGE_LOG_LINK = "version_change_log_link"
        private const val LEAVES_SHEET_LINK = "leaves_sheet_link"
        private const val COMPANY_RULES_LINK = "company_rules_link"
        private const val CHARITY_SHEET_LINK = "charity_sheet_link"
        /**
         * Holds only the sheet id, not a full link; attendanceFormLink puts the trimmed id into
         * GOOGLE_SHEET_LINK_FORMAT.
         */
        private const val ATTENDANCE_SHEET_ID = "attendance_sheet_id"

        /**
         * The single %s takes the attendance sheet id, so an id of " abc " ends up as "abc" inside
         * the link.
         */
        private const val GOOGLE_SHEET_LINK_FORMAT = "https://drive.google.com/file/d/%s/view?usp=sharing"

        /** Constants used to get stringified JSON response from the remote config. */
        private const val WOD_CONFIG = "wod_config"
        /**
         * These keys hold JSON strings, not plain values; they are parsed with JSONFactory on
         * every read of the matching property.
         */
        private const val DEVCOMM_TEAM_LIST = "devcomm_team_list"
        private const val EMPLOYEE_CONFIG = "employee_config"
    }

    /**
     * Instance of [FirebaseRemoteConfig] used to read the params.
     */
    private val mFirebaseRemoteConfig: FirebaseRemoteConfig =
        Firebase.remoteConfig

    /** The time before a developer fetches values from the Remote Config back-end again. */
    private var mCacheExpirationTime: Long = TimeUnit.HOURS.toSeconds(1)

    init {
        // Sets the minimum interval between two fetches from the server.
        val configSettings = remoteConfigSettings {
            // 3600 seconds: a fetch requested within an hour of the last successful one is served
            // from the local cache instead of the server.
            minimumFetchIntervalInSeconds = mCacheExpirationTime
        }
        // Both calls are asynchronous and not awaited. The getters read only activated values, so
        // server changes show up after syncRemoteConfig activates them.
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings)
        // here you can set the default value for your params
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
    }

    /**
     * Gets the link for the privacy policy page.
     */
    val privacyPolicyLink: String
        get() = mFirebaseRemoteConfig.getString(PRIVACY_POLICY_LINK)

    /**
     * Gets the link for the terms condition page.
     */
    val termsConditionLink: String
        get() = mFirebaseRemoteConfig.getString(TERMS_CONDITION_LINK)

    /**
     * Gets the link for the Employee Of the month google form.
     */
    val eOMFormLink: String
        get() = mFirebaseRemoteConfig.getString(EOM_FORM_LINK)

    /**
     * Gets the link about what are the changes have been made in new version.
     */
    val versionChangeLogLink: String
        get() = mFirebaseRemoteConfig.getString(VERSION_CHANGE_LOG_LINK)

    /**
     * Gets the link for the leaves form.
     */
    val leavesFormLink: String
        get() = mFirebaseRemoteConfig.getString(LEAVES_SHEET_LINK)

    /**
     * Gets the link for the attendance google sheet.
     */
    val attendanceFormLink: String
        get() = String.format(GOOGLE_SHEET_LINK_FORMAT, attendanceSheetId)

    /**
     * Gets the id for the attendance google sheet.
     */
    val attendanceSheetId: String
        get() = mFirebaseRemoteConfig.getString(ATTENDANCE_SHEET_ID).trim()

    /**
     * Gets the link for company rules.
     */
    val companyRulesLink: String
        get() = mFirebaseRemoteConfig.getString(COMPANY_RULES_LINK)

    /**
     * Gets the link for charity google sheet.
     */
    val charityFormLink: String
        get() = mFirebaseRemoteConfig.getString(CHARITY_SHEET_LINK)

    /**
     * Gets the configuration of the Words of the Day Module.
     */
    private val wodConfig: WodConfig
        get() {
            // Parsed again on each access. Reading isNextInChainEnabled and then wODWordLimit
            // parses the same JSON twice, and each read reflects whatever values are active at
            // that moment.
            val json = mFirebaseRemoteConfig.getString(WOD_CONFIG)
            val factory = JSONFactory.getInstance()
            return factory.fromJson(json, WodConfig::class.java) as WodConfig
        }

    /**
     * Gets the configuration holding the DevComm team list.
     */
    private val devCommTeamListConfig: DevCommTeamListConfig
        get() {
            // Same per-access parsing as wodConfig; a missing devCommTeam is turned into an empty
            // list by devCommTeamMembers.
            val json = mFirebaseRemoteConfig.getString(DEVCOMM_TEAM_LIST)
            val factory = JSONFactory.getInstance()
            return factory.fromJson(json, DevCommTeamListConfig::class.java) as DevCommTeamListConfig
        }

    /**
     * Gets a list of team members for the DevComm team.
     *
     * @return [List] object.
     */
    val devCommTeamMembers: List<DevCommTeamMemberModel>
        get() = devCommTeamListConfig.devCommTeam ?: emptyList()

    /**
     * Gets the employee configuration.
     * It includes the freelancers list
     */
    private val employeeConfig: EmployeeConfig
        get() {
            // A missing freelancers entry in the parsed JSON yields an empty list from the
            // freelancers property, never null.
            val json = mFirebaseRemoteConfig.getString(EMPLOYEE_CONFIG)
            val factory = JSONFactory.getInstance()
            return factory.fromJson(json, EmployeeConfig::class.java) as EmployeeConfig
        }

    /**
     * Gets the list of employees who are freelancer.
     */
    val freelancers: List<Long>
        get() = employeeConfig.freelancers ?: emptyList()

    /**
     * Checks the state of the chain feature for the Words of the Day
     *
     * @return true is the chain features is enabled
     */
    val isNextInChainEnabled: Boolean
        get() = wodConfig.isNextInChainEnabled

    /**
     * Gets the word limit defined in the Words of the Day configuration.
     *
     * @return integer the word limit
     */
    val wODWordLimit: Int
        get() = wodConfig.wordLimit

    /**
     * Return the last supported app version.
     *
     * Inclusive of the given number
     *
     * @return integer app version to be supported(compatible)
     */
    val lastSupportedAppVersion: Int
        get() = mFirebaseRemoteConfig.getLong(LAST_SUPPORTED_APP_VERSION).toInt()

    /**
     * Checks status of EOM Native feature: active/inactive
     *
     * @return true if the feature is active
     */
    val isEOMNativeActive: Boolean
        get() = mFirebaseRemoteConfig.getBoolean(FEATURE_EOM_NATIVE)

    /**
     * Checks status of COVID 19 Location feature: active/inactive
     *
     * @return true if the feature is active for the user's office
     */
    val isFeatureCovid19LocationActive: Boolean
        get() = mFirebaseRemoteConfig.getBoolean(FEATURE_COVID19_LOCATION)
                && ProfileHelper.fromBarodaOffice(context)

    /**
     * Checks status of EOM feature: active/inactive
     *
     * @return true if the feature is enabled
     */
    val isEOMEnabled: Boolean
        get() = mFirebaseRemoteConfig.getBoolean(FEATURE_EOM_ENABLED)

    /**
     * Fetches and activates the parameters of the [RemoteConfig].
     *
     * @param listener is a callback, notified whether the parameters
     * were fetched and activated successfully.
     */
    fun syncRemoteConfig(listener: ResultListener<Boolean>? = null) {
        // The listener receives true whenever the task completes without error, even if no new
        // values were activated. A null listener is simply skipped.
        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener { task ->
            listener?.onResult(task.isSuccessful)
        }
    }
}
