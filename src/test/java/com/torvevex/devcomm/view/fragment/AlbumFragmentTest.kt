/*
 * Robolectric tests for the albums tab and the album reminder. The first test selects the albums
 * item of the bottom navigation and checks that year headers and album titles appear newest first.
 * It then opens the first album of the first year and checks the detail texts and the intents
 * behind the venue and photos buttons. The second test checks that signing in posts a "Rediscover
 * this day" notification for an album from four years ago, and that the dashboard names that album
 * with its year.
 */
package com.torvevex.devcomm.view.fragment

import android.app.NotificationManager
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torvevex.devcomm.R
import com.torvevex.devcomm.testing.AppRunner
import com.torvevex.devcomm.view.activity.AlbumDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate
import java.time.format.DateTimeFormatter

@RunWith(RobolectricTestRunner::class)
class AlbumFragmentTest {

    @Test
    fun albumsShowByYearAndARowOpensItsDetailWithMapAndPhotos() {
        val main = AppRunner.signIn()
        main.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.nav_albums
        AppRunner.idle()
        val today = LocalDate.now()
        // Titles with dates relative to today, matching the albums in the server's data.
        val albums = listOf("Annual Day" to today.minusDays(300), "Diwali Celebration" to today.minusDays(39), "Hackathon" to today.minusYears(4))
        // Sorts newest first, groups by year (groupBy keeps first-seen order) and writes each year
        // before its titles. If 39 and 300 days ago fall in the current year, the list is [this
        // year, Diwali Celebration, Annual Day, year minus 4, Hackathon]. If 300 days ago falls in
        // last year, Annual Day moves under its own header.
        val expected = albums.sortedByDescending { it.second }.groupBy { it.second.year.toString() }
            .flatMap { (year, list) -> listOf(year) + list.map { it.first } }
        // Other visible texts are dropped so only headers and titles are compared, in order.
        val titles = expected.toSet()
        assertEquals(expected, AppRunner.visibleTexts(main).filter { it in titles })

        // The outer list holds one row per year, each with a nested list; the first album of the
        // first year is the newest, Diwali Celebration.
        val years = main.findViewById<RecyclerView>(R.id.rv_basic)
        years.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<RecyclerView>(R.id.rvAlbums)
            .findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detail = AppRunner.follow(main)
        assertEquals(AlbumDetailActivity::class.java, detail.javaClass)
        // The detail shows the long month name, e.g. "MMMM dd, yyyy", followed by the time.
        val diwali = today.minusDays(39).format(DateTimeFormatter.ofPattern("MMMM dd, yyyy"))
        assertTrue(AppRunner.visibleTexts(detail).containsAll(listOf("Diwali Celebration", "Rangoli and sweets at the office",
            "$diwali 05:00 PM", "Baroda Office,\nVadodara")))
        detail.findViewById<View>(R.id.txtVenueLocation).performClick()
        // A venue tap starts a geo intent whose query is the venue text, newline included.
        assertEquals("geo:0,0?q=Baroda Office,\nVadodara", shadowOf(detail).nextStartedActivity.dataString)
        detail.findViewById<View>(R.id.fabSeePhotos).performClick()
        // The photos button opens the album's link as the intent data.
        assertEquals("https://app.example/albums/diwali", shadowOf(detail).nextStartedActivity.dataString)
    }

    @Test
    fun rediscoverYourDayShowsAnAlbumOfThisDayInAPastYear() {
        val main = AppRunner.signIn()
        val fourYearsAgo = LocalDate.now().minusYears(4)
        // Collects the title and text of every posted notification from the shadow
        // NotificationManager.
        val shown = shadowOf(AppRunner.context.getSystemService(NotificationManager::class.java)).allNotifications
            .map { it.extras.getCharSequence("android.title").toString() to it.extras.getCharSequence("android.text").toString() }
        // The notification uses the short month pattern "MMM dd, yyyy", unlike the long month in
        // the album detail.
        assertTrue(("Rediscover this day" to "Look back at ${fourYearsAgo.format(DateTimeFormatter.ofPattern("MMM dd, yyyy"))}") in shown)
        assertTrue(AppRunner.visibleTexts(main).contains("Hackathon - ${fourYearsAgo.year}"))
    }
}
