package com.torvevex.devcomm.testing

import android.app.Activity
import android.app.AlarmManager
import android.app.Application
import android.app.Service
import android.app.job.JobInfo
import android.app.job.JobWorkItem
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.app.JobIntentService
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.database.AppDatabase
import com.torvevex.devcomm.data.preferences.PreferenceFactory
import com.torvevex.devcomm.view.activity.LoginActivity
import com.torvevex.devcomm.view.activity.SplashActivity
import com.torvevex.standin.StandInServer
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowJobScheduler
import java.time.Duration

/**
 * Plays the host's part for tests and the start command: starts the stand-in server, launches an activity the way
 * Android would, and follows the screens the app starts from it while the main looper's clock moves on. As the
 * device would, it runs the JobIntentService work and the WorkManager work that the app enqueues, fires alarms,
 * and places home-screen widgets.
 */
object AppRunner {

    private var hostOf: Application? = null
    private val pendingJobs = mutableListOf<Pair<ComponentName, Intent>>()

    val context: Application get() = ApplicationProvider.getApplicationContext<Application>().also { host(it) }

    fun startServer() = StandInServer.start().also { context }

    /** A new application (Robolectric makes one a test) gets a fresh host: WorkManager, no queued jobs, Remote
     *  Config, and the app's preference stores and database reopened on it rather than on the last test's. */
    private fun host(app: Application) {
        if (hostOf === app) return
        hostOf = app
        pendingJobs.clear()
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        for (store in listOf("mAppInstance", "mSessionInstance", "mSettingPrefManager", "mWorkManagerPref"))
            PreferenceFactory::class.java.getDeclaredField(store).apply { isAccessible = true }.set(null, null)
        AppDatabase.destroyInstance()
        // Remote Config keeps its fetched values with the app's data: a new app fetches them afresh
        FirebaseRemoteConfig::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // A device always has an ANDROID_ID (DeviceUtil sends it as device_id); Robolectric leaves it empty
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5t4nd1n3d3v1c3")
    }

    /** Launches [cls] (or [intent]) and follows started activities until none is pending for [seconds] of app time. */
    fun launch(cls: Class<out Activity>, intent: Intent? = null, seconds: Long = 10): Activity =
        follow(Robolectric.buildActivity(cls, intent).setup().get(), seconds)

    /** Starts the app from its launcher as a user would and signs in through the form; returns the screen reached. */
    fun signIn(user: String = "dev.patel", password: String = "dev-2026"): Activity {
        startServer()
        val login = launch(SplashActivity::class.java)
        check(login is LoginActivity) { "the start reached ${login.javaClass.simpleName}, not the sign-in form" }
        login.findViewById<EditText>(R.id.edtLoginEmail).setText(user)
        login.findViewById<EditText>(R.id.edtLoginPassword).setText(password)
        login.findViewById<View>(R.id.btnSignIn).performClick()
        return follow(login)
    }

    /** Lets [from] run on (looper, jobs, work) and follows the activities it starts; returns the one on top. */
    fun follow(from: Activity, seconds: Long = 10): Activity {
        var current = from
        var waited = 0L
        while (waited < seconds * 10) {
            idle()
            waited++
            val next = shadowOf(current).nextStartedActivity ?: continue
            val target = Class.forName(next.component?.className ?: continue).asSubclass(Activity::class.java)
            current = Robolectric.buildActivity(target, next).setup().get()
            waited = 0
        }
        return current
    }

    /** Hands the result that [finished] set back to [caller], which started it for a result, as Android does. */
    fun returnResult(caller: Activity, finished: Activity) {
        val result = shadowOf(finished)
        shadowOf(caller).receiveResult(finished.intent, result.resultCode, result.resultIntent)
        idle()
    }

    /** 100 ms of app time: the main looper, then the jobs and the due work that it enqueued. */
    fun idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(5)
        runJobs()
        runWork()
    }

    /** Runs the JobIntentService work enqueued so far, in order, as the JobScheduler would hand it to each service. */
    fun runJobs() {
        while (pendingJobs.isNotEmpty()) {
            val (component, intent) = pendingJobs.removeAt(0)
            val cls = Class.forName(component.className).asSubclass(Service::class.java)
            val controller = Robolectric.buildService(cls, intent).create()
            JobIntentService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java)
                .apply { isAccessible = true }.invoke(controller.get(), intent)
            controller.destroy()
        }
    }

    /** Runs the enqueued WorkManager work whose constraints a connected device meets; [delayed] also ends the
     *  initial delays (and periods), as if their time had come. */
    fun runWork(delayed: Boolean = false) {
        val workManager = WorkManager.getInstance(context)
        val driver = WorkManagerTestInitHelper.getTestDriver(context) ?: return
        val enqueued = workManager.getWorkInfos(WorkQuery.fromStates(WorkInfo.State.ENQUEUED)).get()
        for (info in enqueued) {
            driver.setAllConstraintsMet(info.id)
            if (delayed) {
                driver.setInitialDelayMet(info.id)
                if (info.periodicityInfo != null) driver.setPeriodDelayMet(info.id)
            }
        }
    }

    /** Fires the alarm set for [receiver] as AlarmManager would when its time comes; false if none is set. */
    fun fireAlarm(receiver: Class<*>): Boolean {
        val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))
        val alarm = alarms.scheduledAlarms.firstOrNull {
            shadowOf(it.operation).savedIntent.component?.className == receiver.name
        } ?: return false
        alarms.fireAlarm(alarm)
        repeat(5) { idle() }
        return true
    }

    /** Places a home-screen widget of [provider] (the launcher binds it and asks for its first update); returns its id. */
    fun addWidget(provider: Class<out AppWidgetProvider>, layout: Int): Int =
        shadowOf(AppWidgetManager.getInstance(context)).createWidget(provider, layout)

    /** The view that the launcher shows for widget [id]. */
    fun widgetView(id: Int): View = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(id)

    /** The texts of the visible text views of [activity], in layout order. */
    fun visibleTexts(activity: Activity): List<String> = visibleTexts(activity.window.decorView)

    fun visibleTexts(root: View): List<String> {
        val out = mutableListOf<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView) {
                val text = v.text?.toString().orEmpty().ifBlank { v.hint?.toString().orEmpty() }
                if (text.isNotBlank()) out.add(text)
            }
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    /** The JobScheduler of the device: keeps each JobIntentService work item until the runner hands it on. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    class HostJobScheduler : ShadowJobScheduler.ShadowJobSchedulerImpl() {
        @Implementation
        override fun enqueue(job: JobInfo, work: JobWorkItem): Int {
            pendingJobs.add(job.service to work.intent)
            return super.enqueue(job, work)
        }
    }
}
