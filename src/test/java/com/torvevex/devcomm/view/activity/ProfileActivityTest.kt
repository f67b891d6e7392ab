/*
 * Tests the profile screen both for a colleague and for the signed-in user. It covers the contact
 * chips and the intents they start, sharing as text or as a vCard depending on device contacts,
 * saving the ID card as a PNG, birthday and anniversary wishes, saving to contacts, and the About
 * and Words tabs. openFromEmployees is the shared way in: sign in, switch to the employees tab,
 * and tap a name on the first department page. Robolectric records started activities instead of
 * opening them, so the tests read each intent with nextStartedActivity.
 */
package com.torvevex.devcomm.view.activity

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.provider.ContactsContract
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.google.firebase.firestore.FirebaseFirestore
import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.firestore.model.WordModel
import com.torvevex.devcomm.testing.AppRunner
import com.torvevex.devcomm.view.adapter.DepartmentPagerAdapter
import com.torvevex.devcomm.view.fragment.ProfileAboutFragment
import com.torvevex.devcomm.view.fragment.ProfileWordsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.LocalDate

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
        // getItem(0) is the first department page. Its fragment view must already exist, which is
        // why the tab switch above is followed first. Only laid-out children are searched.
        val list = (pager.adapter as DepartmentPagerAdapter).getItem(0).requireView().findViewById<RecyclerView>(R.id.rvEmployees)
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvEmployeeName).text.toString() == name }.performClick()
        // The class is asserted before returning, so callers always get a ProfileActivity.
        return AppRunner.follow(main, 2).also { assertEquals(ProfileActivity::class.java, it.javaClass) }
    }

    @Test
    fun anotherPersonsProfileShowsTheirDataAndTheChipsStartTheirIntents() {
        val profile = openFromEmployees("Nina Shah")
        val texts = AppRunner.visibleTexts(profile)
        // texts.toString() is the failure message, so a failure lists everything that was visible.
        assertTrue(texts.toString(), texts.containsAll(listOf("Nina Shah", "+91 98250 11020", "nina.shah@company.example", "Baroda Office")))

        // Clicks a chip and takes the intent it started, so each chip is checked against its own
        // intent.
        fun tap(chip: Int): Intent {
            profile.findViewById<View>(chip).performClick()
            return shadowOf(profile).nextStartedActivity
        }
        assertEquals(Intent.ACTION_DIAL to "tel:+91 98250 11020", tap(R.id.chipCall).let { it.action to it.data.toString() })
        assertEquals(Intent.ACTION_SENDTO to "smsto:+91 98250 11020", tap(R.id.chipSMS).let { it.action to it.data.toString() })
        // The email chip starts a chooser. The mail intent sits inside EXTRA_INTENT and carries
        // the recipient in its EXTRA_EMAIL array.
        val mail = tap(R.id.chipEmail).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf("nina.shah@company.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        // neither WhatsApp nor Teams (nor a store) is installed here
        profile.findViewById<View>(R.id.chipWhatsApp).performClick()
        // With the app missing, the chip shows a toast instead of starting an intent; showedToast
        // needs the exact text.
        assertTrue(ShadowToast.showedToast("WhatsApp is not installed on your device!"))
        profile.findViewById<View>(R.id.chipTeams).performClick()
        assertTrue(ShadowToast.showedToast("Microsoft Teams is not installed on your device!"))

        // Tapping the photo opens an image screen that shows the person's name.
        profile.findViewById<View>(R.id.imgProfile).performClick()
        val image = AppRunner.follow(profile, 1)
        assertEquals(ImageActivity::class.java, image.javaClass)
        assertTrue(AppRunner.visibleTexts(image).contains("Nina Shah"))
    }

    @Test
    fun theOwnProfileSharesAsTextAndSavesTheIdCardAsAPng() {
        val main = AppRunner.signIn()
        // The toolbar avatar opens the signed-in user's own profile rather than a colleague's.
        main.findViewById<View>(R.id.imgToolbarUserProfile).performClick()
        val profile = AppRunner.follow(main, 2)
        assertEquals(ProfileActivity::class.java, profile.javaClass)

        // without access to the device's contacts the profile is shared as text
        shadowOf(profile).clickMenuItem(R.id.action_share)
        val share = shadowOf(profile).nextStartedActivity
        assertEquals(Intent.ACTION_SEND to "text/plain", share.action to share.type)
        // The shared text holds labelled lines such as "Mobile: " followed by the number.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Mobile: +91 98250 11016"))

        shadowOf(profile).clickMenuItem(R.id.action_id_card)
        AppRunner.follow(profile, 1)
        // The ID card appears in a dialog, so its texts are read from the dialog window's decor
        // view and not from the activity.
        val card = ShadowDialog.getLatestDialog()
        assertTrue(AppRunner.visibleTexts(card.window!!.decorView).contains("Dev Patel"))
        card.findViewById<View>(R.id.btnDownload).performClick()
        // the user picks where the document goes
        val create = shadowOf(profile).nextStartedActivityForResult.intent
        // ACTION_CREATE_DOCUMENT with the image/png type asks the user for a place to create a PNG
        // file.
        assertEquals(Intent.ACTION_CREATE_DOCUMENT to "image/png", create.action to create.type)
        // An empty file in the cache directory is handed back as the picked document's Uri, so the
        // bytes the app writes land where the test can read them.
        val png = File(profile.cacheDir, "card.png").apply { createNewFile() }
        shadowOf(profile).receiveResult(create, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        AppRunner.follow(profile, 1)
        // A PNG file starts with 0x89 and the letters P, N, G. Bytes are signed, so 0x89 reads as
        // -119, and masking with 0xff turns it back into 137 for the comparison.
        assertEquals(listOf(0x89, 'P'.code, 'N'.code, 'G'.code), png.readBytes().take(4).map { it.toInt() and 0xff })
    }

    @Test
    fun onTheirBirthdayAndWorkAnniversaryTheProfileOffersWishes() {
        // Ravi Desai's birthday and work anniversary are today in the server's data
        val profile = openFromEmployees("Ravi Desai")
        // The birthday animation shows on the profile of someone whose birthday is today.
        assertEquals(View.VISIBLE, profile.findViewById<View>(R.id.lottieBirthday).visibility)
        val menu = profile.findViewById<Toolbar>(R.id.toolbar_main).menu
        assertTrue(menu.findItem(R.id.action_birthday).isVisible && menu.findItem(R.id.action_work_anniversary).isVisible)
        // The ID card item is hidden on a colleague's profile, while the own profile in the test
        // above offers it.
        assertFalse(menu.findItem(R.id.action_id_card).isVisible)

        shadowOf(profile).clickMenuItem(R.id.action_birthday_sms)
        val sms = shadowOf(profile).nextStartedActivity
        assertEquals("smsto:+91 98250 10114", sms.data.toString())
        // The SMS wish goes to the person's number, and its body carries the signed-in user's
        // name, the same name the ID card test finds.
        assertTrue(sms.getStringExtra("sms_body")!!.contains("Dev Patel"))
        shadowOf(profile).clickMenuItem(R.id.action_work_anniversary_email)
        val mail = shadowOf(profile).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The comparison is exact, so the subject's trailing space is part of the expected text.
        assertEquals("Happy Work Anniversary! ", mail.getStringExtra(Intent.EXTRA_SUBJECT))
    }

    @Test
    fun aPersonInTheDeviceContactsIsSharedAsAVCardAndNotSavedTwice() {
        // READ_CONTACTS is granted before the profile opens, so the screen may look the person up.
        // addDeviceContact returns the lookup key that the vCard Uri is built from.
        shadowOf(AppRunner.context).grantPermissions(Manifest.permission.READ_CONTACTS)
        val key = AppRunner.addDeviceContact("Nina Shah", "+91 98250 11020")
        val profile = openFromEmployees("Nina Shah")

        shadowOf(profile).clickMenuItem(R.id.action_share)
        val share = shadowOf(profile).nextStartedActivity
        assertEquals(Intent.ACTION_SEND to "text/x-vcard", share.action to share.type)
        // The shared stream must be the contacts provider's vCard Uri with that lookup key
        // appended.
        assertEquals(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, key), share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        assertEquals("Nina Shah", share.getStringExtra(Intent.EXTRA_SUBJECT))

        profile.findViewById<View>(R.id.fabAddContact).performClick()
        AppRunner.follow(profile, 1)
        // A null nextStartedActivity means the add button started nothing; instead, the screen
        // says the contact is already saved.
        assertNull(shadowOf(profile).nextStartedActivity)
        assertTrue(AppRunner.visibleTexts(profile).contains("This contact is already saved"))
    }

    @Test
    fun savingAPersonOpensTheContactsInsertScreenWithTheirData() {
        shadowOf(AppRunner.context).grantPermissions(Manifest.permission.READ_CONTACTS)
        // A device contact exists for a different person, so opening the insert screen shows that
        // the check matches this person and does not stop at any existing contact.
        AppRunner.addDeviceContact("Nina Shah", "+91 98250 11020")
        val profile = openFromEmployees("John Carter")
        profile.findViewById<View>(R.id.fabAddContact).performClick()
        // the insert screen opens once the photo is loaded
        val insert = (1..200).firstNotNullOfOrNull { AppRunner.idle(); shadowOf(profile).nextStartedActivity }!!
        assertEquals(Intent.ACTION_INSERT to ContactsContract.RawContacts.CONTENT_TYPE, insert.action to insert.type)
        assertEquals(listOf("John Carter", "+1 615 555 0107", "john.carter@company.example", "ExampleCorp"),
            listOf(ContactsContract.Intents.Insert.NAME, ContactsContract.Intents.Insert.PHONE, ContactsContract.Intents.Insert.EMAIL,
                ContactsContract.Intents.Insert.COMPANY).map { insert.getStringExtra(it) })
        // DATA carries extra contact rows. The first is the photo as PNG bytes, which is why its
        // first two bytes are 0x89 and P.
        val rows = insert.getParcelableArrayListExtra<ContentValues>(ContactsContract.Intents.Insert.DATA)!!
        assertEquals(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE, rows[0].getAsString(ContactsContract.Data.MIMETYPE))
        assertEquals(listOf(0x89, 'P'.code), rows[0].getAsByteArray(ContactsContract.CommonDataKinds.Photo.PHOTO).take(2).map { it.toInt() and 0xff })
        // The rows after the photo hold the two dates in this order, and rows[2], the second date,
        // is typed as a birthday.
        assertEquals(listOf("2014-02-17", "1985-01-19"), rows.drop(1).map { it.getAsString(ContactsContract.CommonDataKinds.Event.START_DATE) })
        assertEquals(ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY, rows[2].getAsInteger(ContactsContract.CommonDataKinds.Event.TYPE))
    }

    @Test
    fun theAboutAndWordsTabsShowThePersonsData() {
        // The word is added to Firestore before the profile opens, so the Words tab can load it
        // when it is first shown.
        FirebaseFirestore.getInstance().collection("word-of-the-day")
            .add(WordModel(1020, LocalDate.now().minusDays(9).toString(), "10:00:00 AM", "Sonder", "Each passerby has a life as vivid as yours"))
        val profile = openFromEmployees("Nina Shah") as FragmentActivity
        val tabs = profile.findViewById<TabLayout>(R.id.tabLayoutProfile)
        // the signed-in user is of the Baroda office: the words tab is there
        assertEquals(listOf("Contact", "About", "Expertise", "Words"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })

        // Tabs are picked by index, and the fragment's view is read only after the pager has
        // created it.
        tabs.getTabAt(1)!!.select()
        AppRunner.follow(profile, 1)
        val about = AppRunner.visibleTexts(profile.supportFragmentManager.fragments.filterIsInstance<ProfileAboutFragment>().single().requireView())
        // The About tab shows dates written out as month, day and year, along with the office.
        assertTrue(about.toString(), about.containsAll(listOf("November 2, XXXX", "April 12, 2021", "Baroda Office")))

        tabs.getTabAt(3)!!.select()
        AppRunner.follow(profile, 1)
        val words = profile.supportFragmentManager.fragments.filterIsInstance<ProfileWordsFragment>().single().requireView()
            .findViewById<RecyclerView>(R.id.rvExpertise)
        // (other tests' words of the day, kept by the Firestore stand-in for the run, may stand beside it)
        val chip = (0 until words.childCount).map { words.getChildAt(it).findViewById<TextView>(R.id.chipWord) }.first { it.text.toString() == "Sonder" }
        // Tapping the word chip opens the word's detail screen, which shows the definition given
        // above.
        chip.performClick()
        val detail = AppRunner.follow(profile, 1)
        assertEquals(WordDetailsActivity::class.java, detail.javaClass)
        assertTrue(AppRunner.visibleTexts(detail).contains("Each passerby has a life as vivid as yours"))
    }
}
