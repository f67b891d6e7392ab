package com.torvevex.devcomm.view.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torvevex.devcomm.R
import com.torvevex.devcomm.testing.AppRunner
import com.torvevex.devcomm.view.adapter.DepartmentPagerAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** A tall screen, so that every employee row is laid out. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class ProfileActivityTest {

    /** Signs in and taps [name] in the employees list. */
    private fun openFromEmployees(name: String): Activity {
        val main = AppRunner.signIn()
        main.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.nav_employee
        AppRunner.follow(main, 1)
        val pager = main.findViewById<ViewPager>(R.id.viewPagerEmployees)
        val list = (pager.adapter as DepartmentPagerAdapter).getItem(0).requireView().findViewById<RecyclerView>(R.id.rvEmployees)
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvEmployeeName).text.toString() == name }.performClick()
        return AppRunner.follow(main, 2).also { assertEquals(ProfileActivity::class.java, it.javaClass) }
    }

    @Test
    fun anotherPersonsProfileShowsTheirDataAndTheChipsStartTheirIntents() {
        val profile = openFromEmployees("Nina Shah")
        val texts = AppRunner.visibleTexts(profile)
        assertTrue(texts.toString(), texts.containsAll(listOf("Nina Shah", "+91 98250 11020", "nina.shah@company.example", "Baroda Office")))

        fun tap(chip: Int): Intent {
            profile.findViewById<View>(chip).performClick()
            return shadowOf(profile).nextStartedActivity
        }
        assertEquals(Intent.ACTION_DIAL to "tel:+91 98250 11020", tap(R.id.chipCall).let { it.action to it.data.toString() })
        assertEquals(Intent.ACTION_SENDTO to "smsto:+91 98250 11020", tap(R.id.chipSMS).let { it.action to it.data.toString() })
        val mail = tap(R.id.chipEmail).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf("nina.shah@company.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        // neither WhatsApp nor Teams (nor a store) is installed here
        profile.findViewById<View>(R.id.chipWhatsApp).performClick()
        assertTrue(ShadowToast.showedToast("WhatsApp is not installed on your device!"))
        profile.findViewById<View>(R.id.chipTeams).performClick()
        assertTrue(ShadowToast.showedToast("Microsoft Teams is not installed on your device!"))

        profile.findViewById<View>(R.id.imgProfile).performClick()
        val image = AppRunner.follow(profile, 1)
        assertEquals(ImageActivity::class.java, image.javaClass)
        assertTrue(AppRunner.visibleTexts(image).contains("Nina Shah"))
    }

    @Test
    fun theOwnProfileSharesAsTextAndSavesTheIdCardAsAPng() {
        val main = AppRunner.signIn()
        main.findViewById<View>(R.id.imgToolbarUserProfile).performClick()
        val profile = AppRunner.follow(main, 2)
        assertEquals(ProfileActivity::class.java, profile.javaClass)

        // without access to the device's contacts the profile is shared as text
        shadowOf(profile).clickMenuItem(R.id.action_share)
        val share = shadowOf(profile).nextStartedActivity
        assertEquals(Intent.ACTION_SEND to "text/plain", share.action to share.type)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Mobile: +91 98250 11016"))

        shadowOf(profile).clickMenuItem(R.id.action_id_card)
        AppRunner.follow(profile, 1)
        val card = ShadowDialog.getLatestDialog()
        assertTrue(AppRunner.visibleTexts(card.window!!.decorView).contains("Dev Patel"))
        card.findViewById<View>(R.id.btnDownload).performClick()
        // the user picks where the document goes
        val create = shadowOf(profile).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CREATE_DOCUMENT to "image/png", create.action to create.type)
        val png = File(profile.cacheDir, "card.png").apply { createNewFile() }
        shadowOf(profile).receiveResult(create, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        AppRunner.follow(profile, 1)
        assertEquals(listOf(0x89, 'P'.code, 'N'.code, 'G'.code), png.readBytes().take(4).map { it.toInt() and 0xff })
    }

    @Test
    fun onTheirBirthdayAndWorkAnniversaryTheProfileOffersWishes() {
        // Ravi Desai's birthday and work anniversary are today in the server's data
        val profile = openFromEmployees("Ravi Desai")
        assertEquals(View.VISIBLE, profile.findViewById<View>(R.id.lottieBirthday).visibility)
        val menu = profile.findViewById<Toolbar>(R.id.toolbar_main).menu
        assertTrue(menu.findItem(R.id.action_birthday).isVisible && menu.findItem(R.id.action_work_anniversary).isVisible)
        assertFalse(menu.findItem(R.id.action_id_card).isVisible)

        shadowOf(profile).clickMenuItem(R.id.action_birthday_sms)
        val sms = shadowOf(profile).nextStartedActivity
        assertEquals("smsto:+91 98250 10114", sms.data.toString())
        assertTrue(sms.getStringExtra("sms_body")!!.contains("Dev Patel"))
        shadowOf(profile).clickMenuItem(R.id.action_work_anniversary_email)
        val mail = shadowOf(profile).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Happy Work Anniversary! ", mail.getStringExtra(Intent.EXTRA_SUBJECT))
    }
}
