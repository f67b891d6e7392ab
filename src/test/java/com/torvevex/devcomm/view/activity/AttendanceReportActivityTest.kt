package com.torvevex.devcomm.view.activity

import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import com.torvevex.devcomm.R
import com.torvevex.devcomm.testing.AppRunner
import com.torvevex.standin.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp", shadows = [AppRunner.HostPlayServices::class])
class AttendanceReportActivityTest {

    /** Taps [title] in the popup menu showing. */
    private fun popupItem(title: String) {
        val root = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        fun lists(v: View): List<ListView> = if (v is ListView) listOf(v)
            else if (v is ViewGroup) (0 until v.childCount).flatMap { lists(v.getChildAt(it)) } else emptyList()
        val list = lists(root).last { l -> (0 until l.adapter.count).any { l.adapter.getItem(it).toString() == title } }
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == title }
        list.performItemClick(list.adapter.getView(position, null, list), position, list.adapter.getItemId(position))
    }

    @Test
    fun reportOpenedFromTheDashboardShowsTheDaysCountsPerCode() {
        StandInServer.reset()
        val main = AppRunner.signIn()
        AppRunner.connectGoogleAccount(main)
        main.findViewById<View>(R.id.containerAttendance).performClick()
        AppRunner.idle()
        popupItem("Work from home")
        AppRunner.follow(main, 2)
        main.findViewById<View>(R.id.attendanceReport).performClick()
        val report = AppRunner.follow(main, 2)
        assertEquals(AttendanceReportActivity::class.java, report.javaClass)
        fun count(label: String): String {
            val texts = AppRunner.visibleTexts(report.findViewById(R.id.rv_attendance))
            return texts[texts.indexOf(label) - 1]
        }
        val end = System.currentTimeMillis() + 10_000
        while (count("WH") != "1" && System.currentTimeMillis() < end) AppRunner.idle()
        assertEquals("1", count("WH"))
        assertEquals("0", count("PR"))
    }
}
