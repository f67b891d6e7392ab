package com.torvevex.devcomm.testing

import android.Manifest
import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.app.Application
import android.app.Service
import android.app.job.JobInfo
import android.app.job.JobWorkItem
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.JobIntentService
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.tasks.Tasks
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.database.AppDatabase
import com.torvevex.devcomm.data.preferences.PreferenceFactory
import com.torvevex.devcomm.view.activity.LoginActivity
import com.torvevex.devcomm.view.activity.SplashActivity
import com.torvevex.standin.StandInServer
import org.greenrobot.eventbus.EventBus
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAppWidgetManager
import org.robolectric.shadows.ShadowJobScheduler
import java.lang.reflect.Proxy
import java.time.Duration
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.util.SimpleTimeZone
import java.util.TimeZone

/**
 * Plays the host's part for tests and the start command: starts the stand-in server, launches an activity the way
 * Android would, and follows the screens the app starts from it while the main looper's clock moves on. As the
 * device would, it runs the JobIntentService work and the WorkManager work that the app enqueues, fires alarms,
 * and places home-screen widgets (and taps their rows).
 */
object AppRunner {

    private var hostOf: Application? = null
    private val pendingJobs = mutableListOf<Pair<ComponentName, Intent>>()
    /** Each activity the runner started, with its controller and the activity that started it. */
    private val started = mutableMapOf<Activity, Pair<ActivityController<out Activity>, Activity?>>()

    val context: Application get() = ApplicationProvider.getApplicationContext<Application>().also { host(it) }

    fun startServer() = StandInServer.start().also { context }

    /** A new application (Robolectric makes one a test) gets a fresh host: WorkManager, no queued jobs, Remote
     *  Config, and the app's preference stores and database reopened on it rather than on the last test's. */
    private fun host(app: Application) {
        if (hostOf === app) return
        hostOf = app
        pendingJobs.clear()
        started.clear()
        HostGeocoder.places.clear()
        HostContacts.people.clear()
        // a new process has a new event bus: the last test's activities are no subscribers of this one
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        for (store in listOf("mAppInstance", "mSessionInstance", "mSettingPrefManager", "mWorkManagerPref"))
            PreferenceFactory::class.java.getDeclaredField(store).apply { isAccessible = true }.set(null, null)
        AppDatabase.destroyInstance()
        // Remote Config keeps what it fetched for the app's run: a new app fetches again
        FirebaseRemoteConfig::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // A device always has an ANDROID_ID (DeviceUtil sends it as device_id); Robolectric leaves it empty
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5t4nd1n3d3v1c3")
    }

    /** Launches [cls] (or [intent]) and follows started activities until none is pending for [seconds] of app time. */
    fun launch(cls: Class<out Activity>, intent: Intent? = null, seconds: Long = 10): Activity =
        follow(Robolectric.buildActivity(cls, intent).setup().also { started[it.get()] = it to null }.get(), seconds)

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

    /** Connects [account] as a user does from the calendar's Google filter on [main] (the device holds the account,
     *  the user allows the accounts permission and picks it in the chooser); returns to the dashboard. */
    fun connectGoogleAccount(main: Activity, account: String = "dev.patel@gmail.com") {
        main.findViewById<View>(R.id.containerTodayEvents).performClick()
        idle()
        shadowOf(AccountManager.get(main)).addAccount(Account(account, "com.google"))
        shadowOf(main.application).grantPermissions(Manifest.permission.GET_ACCOUNTS)
        main.findViewById<Toolbar>(R.id.toolbar_main).menu.performIdentifierAction(R.id.action_filter_google, 0)
        idle()
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account))
        follow(main, 2)
        main.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.nav_dashboard
        follow(main, 2)
    }

    /** Lets [from] run on (looper, jobs, work) and follows the activities it starts; returns the one on top. An activity
     *  that finished as it started the next one is destroyed, as Android does. */
    fun follow(from: Activity, seconds: Long = 10): Activity {
        var current = from
        var waited = 0L
        while (waited < seconds * 10) {
            idle()
            waited++
            val next = shadowOf(current).nextStartedActivity ?: continue
            val target = Class.forName(next.component?.className ?: continue).asSubclass(Activity::class.java)
            val previous = current
            val controller = Robolectric.buildActivity(target, next).setup()
            current = controller.get()
            val below = if (!previous.isFinishing) previous
                else started.remove(previous)?.let { (done, below) -> done.pause().stop().destroy(); below }
            started[current] = controller to below
            waited = 0
        }
        return current
    }

    /** Builds the activity that [from] started for a result, lets [act] work it as a user, and hands its result back
     *  to [from] as Android does when it finishes. */
    fun forResult(from: Activity, act: (Activity) -> Unit) {
        idle()
        val started = shadowOf(from).nextStartedActivityForResult
        val target = Class.forName(started.intent.component!!.className).asSubclass(Activity::class.java)
        val child = Robolectric.buildActivity(target, started.intent).setup().get()
        act(child)
        idle()
        returnResult(from, child)
    }

    /** Hands the result that [finished] set back to [caller], which started it for a result, as Android does. */
    fun returnResult(caller: Activity, finished: Activity) {
        val result = shadowOf(finished)
        shadowOf(caller).receiveResult(finished.intent, result.resultCode, result.resultIntent)
        idle()
    }

    /** The device's Back on [activity]: it is paused and finished, and the screen that started it comes to the
     *  front again (paused while covered, now resumed); returns that screen. */
    fun back(activity: Activity): Activity? {
        val (controller, below) = started.remove(activity) ?: error("${activity.javaClass.simpleName} was not started by the runner")
        activity.onBackPressed()
        controller.pause()
        below?.let { started[it]?.first?.pause()?.resume() }
        controller.stop().destroy()
        idle()
        return below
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

    /** The user leaves the app (Home): the process lifecycle (ProcessLifecycleOwner) reports the app stopped. */
    fun leave(): LifecycleRegistry {
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        if (!process.currentState.isAtLeast(Lifecycle.State.STARTED)) process.handleLifecycleEvent(Lifecycle.Event.ON_START)
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        return process
    }

    /** The user leaves the app for [seconds] and comes back: the process lifecycle (ProcessLifecycleOwner) reports the
     *  app stopped, the clock moves on (the app reads System.currentTimeMillis, which Robolectric leaves running: the
     *  runner waits that long), then started again. */
    fun leaveAndReturn(seconds: Long) {
        val process = leave()
        Thread.sleep(seconds * 1000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        process.handleLifecycleEvent(Lifecycle.Event.ON_START)
        idle()
    }

    /** The user sets the device's date to the day nearest today (within 20 days) that [pick] accepts, the time of day
     *  kept, while [block] runs. The app reads the date through java.util (Calendar, Date): the default time zone moves
     *  by whole days, while java.time (the stand-in server's today) keeps the real one. */
    fun onDay(pick: (LocalDate) -> Boolean, block: (LocalDate) -> Unit) {
        val today = LocalDate.now()
        val day = (-20L..20L).map { today.plusDays(it) }.filter(pick).minByOrNull { Math.abs(ChronoUnit.DAYS.between(today, it)) }!!
        val real = TimeZone.getDefault()
        val shift = ChronoUnit.DAYS.between(today, day).toInt() * 86_400_000
        TimeZone.setDefault(SimpleTimeZone(real.getOffset(System.currentTimeMillis()) + shift, real.id))
        try { block(day) } finally { TimeZone.setDefault(real) }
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

    /** Delivers an FCM message as Google Play services would: to the app's messaging service (the one that takes
     *  com.google.firebase.MESSAGING_EVENT), [data] as its payload, sent [from] a sender or /topics/<name>; returns
     *  when the service has handled it. */
    fun deliverMessage(data: Map<String, String>, from: String = "/topics/general") {
        val service = context.packageManager.queryIntentServices(
            Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.packageName), 0).single().serviceInfo.name
        val intent = Intent("com.google.android.c2dm.intent.RECEIVE").setClassName(context, service).putExtra("from", from)
        data.forEach { (key, value) -> intent.putExtra(key, value) }
        val controller = Robolectric.buildService(Class.forName(service).asSubclass(Service::class.java), intent).create().startCommand(0, 1)
        val end = System.currentTimeMillis() + 10_000
        while (!shadowOf(controller.get()).isStoppedBySelf && System.currentTimeMillis() < end) Thread.sleep(10)
        controller.destroy()
        idle()
    }

    /** Places a home-screen widget of [provider] (the launcher binds it and asks for its first update); returns its id. */
    fun addWidget(provider: Class<out AppWidgetProvider>, layout: Int): Int =
        shadowOf(AppWidgetManager.getInstance(context)).createWidget(provider, layout)

    /** The view that the launcher shows for widget [id]. */
    fun widgetView(id: Int): View = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(id)

    /** The device's widget service: an update the app sends for a provider (by its ComponentName) reaches each of that
     *  provider's widgets on the home screen (tests that need it name this shadow in @Config). */
    @Implements(AppWidgetManager::class)
    class HostWidgets : ShadowAppWidgetManager() {
        @Implementation
        protected fun updateAppWidget(provider: ComponentName, views: RemoteViews) = updateAppWidget(getAppWidgetIds(provider), views)
    }

    /** The rows that the launcher shows in a widget's collection: it binds the RemoteViewsService that [service]
     *  names, as the widget's remote adapter does, and lays out each row its factory makes. */
    fun widgetRows(service: Intent): List<View> {
        val cls = Class.forName(service.component!!.className).asSubclass(RemoteViewsService::class.java)
        val factory = Robolectric.buildService(cls, service).create().get().onGetViewFactory(service)
        factory.onCreate()
        factory.onDataSetChanged()
        val parent = FrameLayout(context)
        return (0 until factory.count).map { factory.getViewAt(it).apply { addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD) }.apply(context, parent) }
    }

    /** Taps [row] (one of [widgetRows]) in the collection [list] of widget [id] as the launcher does: sends the list's
     *  pending intent template filled in with the row's fill-in intent. */
    fun clickWidgetRow(id: Int, list: Int, row: View) {
        val template = widgetView(id).findViewById<View>(list).tag as PendingIntent
        val response = row.getTag(com.android.internal.R.id.fillInIntent) as RemoteViews.RemoteResponse
        template.send(context, 0, response.getLaunchOptions(row).first)
        repeat(3) { idle() }
    }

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

    /** The device is at [address] (its latitude and longitude): the location is on, the GPS has fixed it there and the
     *  device's geocoder knows the place. */
    fun placeDevice(address: Address) {
        val locations = shadowOf(context.getSystemService(LocationManager::class.java))
        locations.setLocationEnabled(true)
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = address.latitude
            longitude = address.longitude
            time = System.currentTimeMillis()
        })
        HostGeocoder.places.add(address)
    }

    /** The device's contacts hold [name] with [phone]; returns the contact's lookup key. */
    fun addDeviceContact(name: String, phone: String): String {
        Robolectric.setupContentProvider(HostContacts::class.java, ContactsContract.AUTHORITY)
        HostContacts.people.add(name to phone)
        return "lookup-${HostContacts.people.size}"
    }

    /** The device's contacts provider: a phone lookup (ContactsContract.PhoneLookup) finds the contacts by number. */
    class HostContacts : ContentProvider() {
        companion object {
            val people = mutableListOf<Pair<String, String>>()
        }

        override fun onCreate() = true

        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor {
            val digits = uri.lastPathSegment.orEmpty().filter { it.isDigit() }
            val cursor = MatrixCursor(projection ?: arrayOf(ContactsContract.PhoneLookup.LOOKUP_KEY, ContactsContract.PhoneLookup._ID))
            people.forEachIndexed { i, (name, phone) ->
                if (phone.filter { it.isDigit() } == digits) cursor.addRow(cursor.columnNames.map {
                    when (it) {
                        ContactsContract.PhoneLookup.LOOKUP_KEY -> "lookup-${i + 1}"
                        ContactsContract.PhoneLookup._ID -> i + 1
                        ContactsContract.PhoneLookup.NUMBER -> phone
                        ContactsContract.PhoneLookup.DISPLAY_NAME -> name
                        else -> null
                    }
                })
            }
            return cursor
        }

        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    /** Google Play services' fused location provider on the device: its last location is the newest that the
     *  device's location providers have. */
    @Implements(className = "com.google.android.gms.location.LocationServices", isInAndroidSdk = false)
    class HostFusedLocation {
        companion object {
            @JvmStatic
            @Implementation
            fun getFusedLocationProviderClient(activity: Activity): FusedLocationProviderClient = client(activity)

            @JvmStatic
            @Implementation
            fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient = client(context)

            private fun client(context: Context) = Proxy.newProxyInstance(FusedLocationProviderClient::class.java.classLoader,
                    arrayOf(FusedLocationProviderClient::class.java)) { _, method, _ ->
                check(method.name == "getLastLocation") { "the host's fused location provider has no ${method.name}" }
                val manager = context.applicationContext.getSystemService(LocationManager::class.java)
                Tasks.forResult(manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time })
            } as FusedLocationProviderClient
        }
    }

    /** The device's geocoding service: a location's address is that of the nearest known place. */
    @Implements(Geocoder::class)
    class HostGeocoder {
        companion object {
            val places = mutableListOf<Address>()

            @JvmStatic
            @Implementation
            fun isPresent(): Boolean = true
        }

        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
            places.sortedBy { Math.hypot(it.latitude - latitude, it.longitude - longitude) }.take(maxResults)
    }

    /** Google Play services on the device, installed and up to date (tests that reach it name this shadow in @Config). */
    @Implements(className = "com.google.android.gms.common.GooglePlayServicesUtilLight", isInAndroidSdk = false)
    class HostPlayServices {
        companion object {
            @JvmStatic
            @Implementation
            fun isGooglePlayServicesAvailable(context: Context, minApkVersion: Int): Int = 0
        }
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
