/*
 * Walks the employee search screen, reached from the employees tab's search button. type replaces
 * the search bar's text, lets the screen update, then returns the names in the laid-out result
 * rows together with the query chips. The same screen is reused, and each call overwrites the
 * previous query.
 */
package com.torvevex.devcomm.view.activity

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torvevex.devcomm.R
import com.torvevex.devcomm.testing.AppRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchEmployeeActivityTest {

    /** Types [query] in the search bar; returns the names listed and the query chips. */
    private fun type(screen: Activity, query: String): Pair<List<String>, List<String>> {
        // The search bar's text field belongs to the floating search view library, so its id comes
        // from that library's R class.
        screen.findViewById<EditText>(com.arlib.floatingsearchview.R.id.search_bar_text).setText(query)
        AppRunner.follow(screen, 1)
        val results = screen.findViewById<RecyclerView>(R.id.rvSearchEmployee)
        val names = (0 until results.childCount)
            .map { results.getChildAt(it).findViewById<TextView>(R.id.tvEmployeeName).text.toString() }
        // Names are sorted because result order is not asserted, while the chips keep the order in
        // which they are shown.
        return names.sorted() to AppRunner.visibleTexts(screen.findViewById<View>(R.id.rvEmployeesQuery))
    }

    @Test
    fun searchesByNameAndBySkillWithChipsAndShowsTheEmptyViewWhenNoneMatch() {
        val main = AppRunner.signIn()
        main.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.nav_employee
        AppRunner.follow(main, 1)
        main.findViewById<View>(R.id.menuSearch).performClick()
        val screen = AppRunner.follow(main, 1)
        assertEquals(SearchEmployeeActivity::class.java, screen.javaClass)

        // Query words become lowercase chips split on spaces: "dev patel" gives two chips, and
        // "skills java" gives only "java" and lists the employees with that skill.
        assertEquals(listOf("Ravi Desai") to listOf("desai"), type(screen, "desai"))
        assertEquals(listOf("Dev Patel") to listOf("dev", "patel"), type(screen, "dev patel"))
        assertEquals(listOf("Dev Patel", "Emily Brooks") to listOf("java"), type(screen, "skills java"))
        // With no match, the name list is empty but the chip for the query still shows, along with
        // the empty view and its message.
        assertEquals(emptyList<String>() to listOf("zed"), type(screen, "zed"))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.viewEmpty).visibility)
        assertTrue(AppRunner.visibleTexts(screen).contains("No employee found"))
    }
}
