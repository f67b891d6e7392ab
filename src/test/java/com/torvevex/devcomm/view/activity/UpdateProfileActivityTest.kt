package com.torvevex.devcomm.view.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.preferences.ProfileHelper
import com.torvevex.devcomm.testing.AppRunner
import com.torvevex.standin.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UpdateProfileActivityTest {

    @After
    fun resetServer() = StandInServer.reset()

    /**
     * Set by openUpdateProfile. Reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var main: Activity

    private fun openUpdateProfile(): Activity {
        main = AppRunner.signIn()
        main.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.nav_settings
        AppRunner.follow(main, 1)
        main.findViewById<View>(R.id.btnUpdateProfile).performClick()
        return AppRunner.follow(main, 1).also { assertEquals(UpdateProfileActivity::class.java, it.javaClass) }
    }

    /**
     * Fetched anew on each call, so it reflects the server's current record of contact 1016.
     */
    private fun me(): JsonObject =
        StandInServer.data().getAsJsonArray("contacts").map { it.asJsonObject }.first { it["id"].asLong == 1016L }

    @Test
    fun editedFieldsReachTheServerAndShowOnTheProfile() {
        val screen = openUpdateProfile()
        screen.findViewById<EditText>(R.id.edtAddress).setText("12 Alkapuri, Vadodara")
        screen.findViewById<EditText>(R.id.edtEmeContactName).setText("Meera Patel")
        // the form takes a 10-digit number
        screen.findViewById<EditText>(R.id.edtPhoneNumber).setText("9825011016")
        // The birth date is typed as month/day/year and is expected on the server in ISO
        // year-month-day form. A single-digit month gains a leading zero there.
        screen.findViewById<EditText>(R.id.edtBirthDate).setText("7/22/1994")
        screen.findViewById<View>(R.id.btnSaveProfile).performClick()
        AppRunner.follow(screen, 2)
        // The toast confirms the save before the server record is read.
        assertEquals("Profile updated", ShadowToast.getTextOfLatestToast())
        assertEquals("12 Alkapuri, Vadodara", me()["address"].asString)
        assertEquals("Meera Patel", me()["emergency_name"].asString)
        assertEquals("9825011016", me()["phone"].asString)
        assertEquals("1994-07-22", me()["birth_date"].asString)

        // The profile is opened from the main screen kept in main, not from the form.
        main.findViewById<View>(R.id.imgToolbarUserProfile).performClick()
        val profile = AppRunner.follow(main, 2)
        assertEquals(ProfileActivity::class.java, profile.javaClass)
        assertTrue(AppRunner.visibleTexts(profile).contains("Meera Patel"))
        assertTrue(AppRunner.visibleTexts(profile).contains("July 22, XXXX"))
    }

    @Test
    fun aPickedPictureIsUploadedAndBecomesTheContactImage() {
        val screen = openUpdateProfile()
        screen.findViewById<View>(R.id.imgBtnProfilePic).performClick()
        // The picture button starts an intermediate picker screen, which in turn starts the
        // gallery for a result.
        val picker = AppRunner.follow(screen, 1)
        // the gallery answers with a picture the user picks
        val png = File(screen.cacheDir, "me.png")
        // A real 80 by 60 PNG is written to the cache, so the app has actual image bytes to decode
        // and upload.
        png.outputStream().use { Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
            .compress(Bitmap.CompressFormat.PNG, 100, it) }
        val gallery = shadowOf(picker).nextStartedActivityForResult.intent
        // Answering with the file uri is what the gallery returns after a pick, and the picker
        // then finishes.
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        assertTrue(picker.isFinishing)
        // returnResult hands the finished picker's result to the form, which then uploads the
        // picture.
        AppRunner.returnResult(screen, picker)
        AppRunner.follow(screen, 2)

        val image = me()["Image"].asString
        // The stored image path carries the contact id in its name.
        assertTrue(image, image.contains("/media/profile/1016-"))
        assertEquals("Profile picture updated", ShadowToast.getTextOfLatestToast())
        // The local copy of the contact must point to the same image path as the server.
        assertEquals(image, ProfileHelper.getMyContact(screen)?.image)
    }

    @Test
    fun expertiseChosenOnTheExpertiseScreenComesBackAndIsSaved() {
        val screen = openUpdateProfile()
        screen.findViewById<View>(R.id.edtExpertise).performClick()
        // The expertise field opens the expertise screen instead of taking typed text.
        val expertise = AppRunner.follow(screen, 2)
        assertEquals(UpdateExpertiseActivity::class.java, expertise.javaClass)
        val list = expertise.findViewById<RecyclerView>(R.id.rvContainerExpertise)
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvExpertiseTitle).text == "Testing" }
            .findViewById<Spinner>(R.id.spinnerExpertiseLevel).setSelection(1)
        // Idling lets the spinner's selection listener record the new level.
        AppRunner.idle()
        shadowOf(expertise).clickMenuItem(R.id.action_save)
        AppRunner.follow(expertise, 2)
        // returnResult brings the chosen expertise back to the form, which writes it into the
        // field.
        AppRunner.returnResult(screen, expertise)
        val chosen = screen.findViewById<EditText>(R.id.edtExpertise).text.toString()
        assertTrue(chosen, chosen.contains("Testing"))

        // A 10-digit phone number is set so the save passes the form's checks.
        screen.findViewById<EditText>(R.id.edtPhoneNumber).setText("9825011016")
        screen.findViewById<View>(R.id.btnSaveProfile).performClick()
        AppRunner.follow(screen, 2)
        assertEquals("Profile updated", ShadowToast.getTextOfLatestToast())
        // Level position 1 is expected under key "6" of the stored expertise.
        assertEquals("1", me().getAsJsonObject("expertise")["6"].asString)
    }

    @Test
    fun theFormRefusesAMissingNameAndAShortPhoneNumber() {
        val screen = openUpdateProfile()
        screen.findViewById<EditText>(R.id.edtFirstName).setText("")
        // Both numbers contain only nine digits, one short of the ten the form takes.
        screen.findViewById<EditText>(R.id.edtPhoneNumber).setText("98250 1101")
        screen.findViewById<EditText>(R.id.edtWhatsAppNumber).setText("98250 110 1")
        screen.findViewById<View>(R.id.btnSaveProfile).performClick()
        AppRunner.follow(screen, 1)
        assertEquals("Please enter your first name", screen.findViewById<EditText>(R.id.edtFirstName).error?.toString())
        assertEquals("Please enter a valid phone number", screen.findViewById<EditText>(R.id.edtPhoneNumber).error?.toString())
        assertEquals("Please enter a valid phone number", screen.findViewById<EditText>(R.id.edtWhatsAppNumber).error?.toString())
        // The server still holds the seeded first name, so nothing was sent.
        assertEquals("Dev", me()["first_name"].asString)
        assertFalse(screen.isFinishing)
    }
}
