/*
 * Each test signs a user in, sends one request through an app controller or a WebRequestBuilder,
 * waits for the answer and checks what came back. Every request reports into the shared result and
 * error fields through listeners that are set before the call is made. awaitAnswer then runs the
 * main looper until one of the two fields is set, and only after that do the assertions read them.
 * Tests that expect a failure also read the message of the dialog that the error path showed.
 */
package com.torvevex.networklib.handler

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import com.torvevex.devcomm.data.network.controllerimpl.AuthControllerImpl
import com.torvevex.devcomm.data.network.controllerimpl.ContactControllerImpl
import com.torvevex.devcomm.data.network.controllerimpl.ProjectControllerImpl
import com.torvevex.devcomm.data.network.entity.entity.BaseEntity
import com.torvevex.devcomm.data.network.entity.entity.GenericEntity
import com.torvevex.devcomm.data.network.entity.entity.ProjectEntity
import com.torvevex.devcomm.data.network.entity.entity.TimeCardEntity
import com.torvevex.devcomm.data.preferences.AuthPref
import com.torvevex.devcomm.data.preferences.ProfileHelper
import com.torvevex.devcomm.testing.AppRunner
import com.torvevex.devcomm.view.activity.UpdatePasswordActivity
import com.torvevex.networklib.constants.NetworkError
import com.torvevex.networklib.listener.ErrorListener
import com.torvevex.networklib.listener.ResponseListener
import com.torvevex.networklib.model.NetworkStackResponse
import com.torvevex.standin.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.LocalDate

/** networklib requests as the app makes them (its controllers, its WebResponseHandler) against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class WebRequestExecutorTest {

    /**
     * Set by the success listeners and null until an answer comes. JUnit makes a new instance for
     * each test, so every test starts with both fields null.
     */
    private var result: BaseEntity? = null
    private var error: NetworkStackResponse<*>? = null
    private val onResult = object : ResponseListener<BaseEntity> { override fun onResponse(response: BaseEntity) { result = response } }
    private val onError = ErrorListener { error = it }

    @Before
    fun server() {
        // Runs before every test, so each test starts with the server started and reset, whatever
        // order the tests run in.
        AppRunner.startServer()
        StandInServer.reset()
    }

    /** Stores the session the way LoginActivity does and opens a screen to be the requests' context. */
    private fun signedIn(userId: Long): Activity {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        // The same token goes into both ProfileHelper and AuthPref, so code that reads the session
        // from either store finds it.
        val token = StandInServer.tokenFor(userId)
        ProfileHelper.setUserId(app, userId)
        ProfileHelper.setAuthToken(app, token)
        AuthPref.setLoginStatus(app, true)
        AuthPref.setAuthToken(app, token)
        // setup() takes the activity through create, start and resume, so it is a live context for
        // the request and for any dialog the request shows.
        return Robolectric.buildActivity(UpdatePasswordActivity::class.java).setup().get()
    }

    private fun awaitAnswer() {
        // The deadline is 20,000 ms from now; once it passes with no answer, the assertion fails
        // the test with its message.
        val end = System.currentTimeMillis() + 20_000
        while (result == null && error == null) {
            assertTrue("no answer in 20 s", System.currentTimeMillis() < end)
            // Robolectric runs what was posted to the main looper, such as callbacks delivered on
            // the main thread, only when the looper is idled here. The short sleep gives the
            // request's own thread time to work.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * AlertDialog shows its message in the view with id android.R.id.message. The result is null
     * when no dialog was shown or when the dialog has no such view.
     */
    private fun dialogMessage(): String? =
        ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    @Test
    fun getProjectsComesBackParsed() {
        val controller = ProjectControllerImpl(signedIn(1020))
        controller.setResponseListener(onResult)
        controller.setErrorListener(onError)
        controller.getAllProjects()
        awaitAnswer()
        // Checked before the cast below, so a failed request shows up as its error rather than as
        // a failed cast of a null result.
        assertEquals(null, error)
        // nina.shah (QA, not a manager) is a member of project 1 only
        assertEquals(listOf(1L), (result as ProjectEntity).projects.projectList.map { it.id })
    }

    @Test
    fun postTimeCardsComesBackParsed() {
        val controller = ProjectControllerImpl(signedIn(1016))
        controller.setResponseListener(onResult)
        controller.setErrorListener(onError)
        // LocalDate.toString gives ISO yyyy-MM-dd strings, so the range runs from yesterday to
        // today.
        controller.getTimeTrackerEntry(1016, LocalDate.now().minusDays(1).toString(), LocalDate.now().toString(), 1)
        awaitAnswer()
        assertEquals(null, error)
        // dev.patel's entries of project 1 in the range (502 is project 2, 504 another user's)
        assertEquals(setOf(501L, 503L), (result as TimeCardEntity).timeCardModel.timeCards.map { it.taskId }.toSet())
    }

    @Test
    fun postErrorShowsTheServersMessage() {
        val controller = AuthControllerImpl(signedIn(1016))
        controller.setResponseListener(onResult)
        controller.setErrorListener(onError)
        controller.updatePassword("not-my-password", "new-secret-1")
        awaitAnswer()
        // A wrong current password must give only an error: no result, an HTTP error, and the
        // server's message as the dialog's text.
        assertEquals(null, result)
        assertEquals(NetworkError.HTTP_ERROR, error!!.error)
        assertEquals("Current password is incorrect", dialogMessage())
    }

    @Test
    fun multipartPictureUploadReachesTheServer() {
        val activity = signedIn(1016)
        // Eight bytes are enough here, because the test checks the returned and stored image path,
        // not the picture.
        val picture = File(activity.cacheDir, "me.png").apply { writeBytes(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10)) }
        // The app's own changeAvatar route is not served by the stand-in; its Retrofit picture route is.
        ContactControllerImpl(activity).asyncRequestBuilder("https://tracker.example/index.php/?route=api/dev/updateProfilePicture", true)
            .setRequestMethod(WebRequestBuilder.RequestMethod.MULTI_PART)
            .setRequestParams(hashMapOf<String, Any>("user_id" to 1016L))
            .setMultipartFile(mapOf("profile_pic" to picture))
            .build().getAsObjectAsync(GenericEntity::class.java)
            .addOnSuccessListener { result = it }.addOnErrorListener(onError)
        awaitAnswer()
        assertEquals(null, error)
        val image = (result as GenericEntity).model.profileImage
        // The URL is the assertion's message, so a failure shows it. The URL must carry user 1016
        // and end in .png.
        assertTrue(image, image.startsWith("https://api.example/media/profile/1016-") && image.endsWith(".png"))
        // The read holds the StandInServer class lock, so it cannot interleave with other code
        // that synchronizes on that class.
        val stored = synchronized(StandInServer::class.java) {
            // Finds contact 1016 in the server data; first() throws NoSuchElementException if that
            // contact is missing.
            StandInServer.data().getAsJsonArray("contacts").map { it.asJsonObject }.first { it["id"].asLong == 1016L }["Image"].asString
        }
        assertEquals(image, stored)
    }

    @Test
    fun noServerReportsTheNetworkError() {
        val activity = signedIn(1016)
        // Nothing is expected to answer on port 1 of the loopback address, so the request should
        // fail to connect.
        WebRequestBuilder(activity, "https://127.0.0.1:1/")
            .setShowErrorDialog(true)
            .setHandleError(true)
            .build().getAsStringAsync()
            .addOnSuccessListener { result = BaseEntity() }.addOnErrorListener(onError)
        awaitAnswer()
        assertEquals(NetworkError.CONNECTION_ERROR, error!!.error)
        // With setShowErrorDialog(true), the connection error's text is expected in the dialog.
        assertEquals("Please check your internet connection.", dialogMessage())
    }
}
