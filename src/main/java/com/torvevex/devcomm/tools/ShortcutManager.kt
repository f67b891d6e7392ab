package com.torvevex.devcomm.tools

import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.graphics.drawable.Icon
import android.os.Build

import com.torvevex.devcomm.R
import com.torvevex.devcomm.view.activity.MainActivity

/**
 * Provides methods to add/remove the app's dynamic shortcuts.
 */
class ShortcutManager (val context: Context) {

    /**
     * Each id is used both to publish and to remove its shortcut. Renaming one leaves earlier
     * shortcuts unreachable by the remove calls.
     */
    object ShortcutId {
        var ADD_TIME_ENTRY = "add_time_entry"
        var SHOW_CALENDAR = "show_calendar"
        var SHOW_LEAVES = "show_leaves"
    }

    /**
     * Remove all dynamic shortcuts but keeps the pinned ones.
     */
    fun removeAllDynamicShortcuts() {
        if (isShortcutSupported()) {
            // Every system call here is behind the API 25 check, because the platform
            // ShortcutManager class does not exist on older devices.
            context.getSystemService(android.content.pm.ShortcutManager::class.java)?.removeAllDynamicShortcuts()
        }
    }

    //region Shortcut creation
    /**
     * Here is where dynamic shortcuts are added.
     * Shortcut for adding a new time entry.
     */
    fun addTimeEntryShortcut() {
        addDynamicShortcuts(createTimeEntryShortcut())
    }

    /**
     * Shortcut for showing the calendar.
     */
    fun addCalendarToDynamicShortcut() {
        addDynamicShortcuts(createCalendarShortcut())
    }

    /**
     * Shortcut for showing leaves.
     */
    fun addLeavesToDynamicShortcut() {
        addDynamicShortcuts(createLeavesShortcut())
    }
    //endregion

    //region private functions
    /**
     * Updates statistics associated with a shortcut. Call this method every time that a user
     * interacts with a shortcut.
     */
    fun reportShortcutUsed(shortcutId: String) {
        // Calls with ids never published here still reach the system unchanged.
        if(isShortcutSupported()){
            context.getSystemService(android.content.pm.ShortcutManager::class.java)?.reportShortcutUsed(shortcutId)
        }
    }

    /**
     * Create the dynamic shortcut for adding a new time entry.
     */
    private fun createTimeEntryShortcut() :ShortcutInfo? {
        // Below API 25 this returns null. addDynamicShortcuts skips null, so callers never need
        // their own version check.
        if(isShortcutSupported()){
            // The short and long labels share one string.
            return ShortcutInfo.Builder(context, ShortcutId.ADD_TIME_ENTRY)
                .setShortLabel(context.getString(R.string.shortcut_label_add_time_entry))
                .setLongLabel(context.getString(R.string.shortcut_label_add_time_entry))
                .setIcon(Icon.createWithResource(context, R.drawable.ic_shortcut_add))
                .setIntent(getIntent(ShortcutManager.ACTION_ADD_TIME_ENTRY)).build()
        }
        return null
    }

    /**
     * Create the dynamic shortcut for the calendar
     */
    private fun createCalendarShortcut(): ShortcutInfo? {
        if(isShortcutSupported()){
            return ShortcutInfo.Builder(context, ShortcutId.SHOW_CALENDAR)
                .setShortLabel(context.getString(R.string.shortcut_label_show_calendar))
                .setLongLabel(context.getString(R.string.shortcut_label_show_calendar))
                .setIcon(Icon.createWithResource(context,R.drawable.ic_shortcut_event))
                .setIntent(getIntent(ShortcutManager.ACTION_SHOW_CALENDAR)).build()
        }
        return null
    }

    /**
     * Create the dynamic shortcut for leaves
     */
    private fun createLeavesShortcut() :ShortcutInfo? {
        if(isShortcutSupported()){
            return ShortcutInfo.Builder(context, ShortcutId.SHOW_LEAVES)
                .setShortLabel(context.getString(R.string.shortcut_label_show_leaves))
                .setLongLabel(context.getString(R.string.shortcut_label_show_leaves))
                .setIcon(Icon.createWithResource(context, R.drawable.ic_shortcut_beach_access))
                .setIntent(getIntent(ShortcutManager.ACTION_SHOW_LEAVES)).build()
        }
        return null
    }

    /**
     * The explicit class name makes the launcher open MainActivity directly. The action is the
     * only thing telling the three shortcuts apart.
     */
    private fun getIntent(mAction: String) = Intent().setClassName(
        context.packageName,
        MainActivity::class.java.name
    ).setAction(mAction)

    /**
     * Removes the leaves dynamic shortcut.
     */
    fun removeLeavesShortcut() {
        removeDynamicShortcuts(listOf(ShortcutId.SHOW_LEAVES))
    }

    /**
     * Removes the calendar dynamic shortcut.
     */
    fun removeCalendarShortcut() {
        removeDynamicShortcuts(listOf(ShortcutId.SHOW_CALENDAR))
    }

    /**
     * Removes the dynamic shortcuts with the given ids; returns false when shortcuts are not
     * supported.
     */
    private fun removeDynamicShortcuts(shortcutInfoList: List<String>): Boolean {
        if(isShortcutSupported()){
            context.getSystemService(android.content.pm.ShortcutManager::class.java)
                ?.removeDynamicShortcuts(shortcutInfoList)

            // True means only that the API level check passed. It is still returned when
            // getSystemService gives null.
            return true
        }
        return false
    }

    /**
     * Publishes the given shortcut as a dynamic shortcut if it is not null.
     */
    private fun addDynamicShortcuts(shortcutInfo: ShortcutInfo?) {
        shortcutInfo?.let {
            addDynamicShortcuts(listOf(shortcutInfo))
        }
    }

    /**
     * The system call's own result is ignored, so a rejected publish still returns true on API 25
     * and above.
     */
    private fun addDynamicShortcuts(shortcutInfoList: List<ShortcutInfo>): Boolean {
        if(isShortcutSupported()){
            context.getSystemService(android.content.pm.ShortcutManager::class.java)
                ?.addDynamicShortcuts(shortcutInfoList)
            return true
        }
        return false
    }

    /**
     * Min api = 25
     */
    private fun isShortcutSupported() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1
    //endregion

    companion object {
        //actions
       val ACTION_ADD_TIME_ENTRY = "com.torvevex.devcomm.shortcuts.ADD_TIME_ENTRY"
       val ACTION_SHOW_CALENDAR = "com.torvevex.devcomm.shortcuts.SHOW_CALENDAR"
       val ACTION_SHOW_LEAVES = "com.torvevex.devcomm.shortcuts.SHOW_LEAVES"
       val ACTION_SHOW_MEETINGS = "com.torvevex.devcomm.shortcuts.MEETINGS"
       val ACTION_SHOW_ALBUMS= "com.torvevex.devcomm.shortcuts.SHOW_ALBUMS"
    }
}
