/*
 * Checks that SearchActivity declares the voice search action and how it answers queries. A name
 * that matches one employee goes straight to that profile. A "skills" query lists the matching
 * employees with their query chips. The bare hotword lists everyone, and a query with no match
 * shows the empty view. voiceSearch builds the intent and first asserts which activity receives
 * it.
 */
package com.torvevex.devcomm.view.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torvevex.devcomm.R
import com.torvevex.devcomm.testing.AppRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {

    private fun voiceSearch(query: String): Intent {
        val intent = Intent("com.google.android.gms.actions.SEARCH_ACTION").putExtra("query", query)
        // Android resolves the voice action to the activity that declares it
        val resolved = AppRunner.context.packageManager.queryIntentActivities(intent.setPackage(AppRunner.context.packageName), 0)
        assertEquals(SearchActivity::class.java.name, resolved.single().activityInfo.name)
        return intent
    }

    @Test
    fun aVoiceSearchWithASingleHitOpensTheProfile() {
        AppRunner.signIn()
        // A query with a single hit ends on ProfileActivity, so the search screen hands over to
        // the profile instead of listing one row.
        val screen = AppRunner.launch(SearchActivity::class.java, voiceSearch("Nina Shah"))
        assertEquals(ProfileActivity::class.java, screen.javaClass)
        assertTrue(AppRunner.visibleTexts(screen).contains("Nina Shah"))
    }

    @Test
    fun aVoiceSkillSearchListsTheMatchesAndNoMatchShowsTheEmptyView() {
        AppRunner.signIn()
        val screen = AppRunner.launch(SearchActivity::class.java, voiceSearch("skills java"))
        assertEquals(SearchActivity::class.java, screen.javaClass)
        val list = screen.findViewById<RecyclerView>(R.id.rvSearchList)
        // Names come from laid-out rows and are sorted, so the order of results is not part of the
        // check.
        assertEquals(listOf("Dev Patel", "Emily Brooks"), (0 until list.childCount)
            .map { list.getChildAt(it).findViewById<TextView>(R.id.tvEmployeeName).text.toString() }.sorted())
        // Only "java" shows as a chip: "skills" acts as the hotword and is not listed as a query.
        assertEquals(listOf("java"), AppRunner.visibleTexts(screen.findViewById<View>(R.id.rvQueries)))

        // the hotword alone lists everyone
        val all = AppRunner.launch(SearchActivity::class.java, voiceSearch("skills"))
        // With the hotword alone, the result heading is the all-contacts title string.
        assertEquals(all.getString(R.string.title_all_contacts), all.findViewById<TextView>(R.id.tvSearchResult).text.toString())

        val none = AppRunner.launch(SearchActivity::class.java, voiceSearch("Zed"))
        assertEquals(View.VISIBLE, none.findViewById<View>(R.id.viewEmpty).visibility)
    }
}
