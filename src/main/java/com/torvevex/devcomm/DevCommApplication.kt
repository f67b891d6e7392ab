/*
 * Sets up process-wide services when the app starts and reports when the whole app moves between
 * foreground and background. onCreate first stores the application context for static access. It
 * then configures logging, default fonts, the networking library and Firebase, registers itself
 * with the process lifecycle and initialises the ThreeTen time-zone data. Process ON_START and
 * ON_STOP each record the user's access through the Firestore controller and then post an
 * AppLifeCycleEvent on the default EventBus.
 */
package com.torvevex.devcomm

import android.content.Context

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication

import com.androidnetworking.interceptors.HttpLoggingInterceptor
import com.torvevex.devcomm.data.firestore.FirestoreFactory
import com.torvevex.devcomm.data.network.WebResponseHandler
import com.torvevex.devcomm.events.AppLifeCycleAction
import com.torvevex.devcomm.events.AppLifeCycleEvent
import com.torvevex.networklib.NetworkController
import com.google.firebase.FirebaseApp
import com.jakewharton.threetenabp.AndroidThreeTen
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy

import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump

import org.greenrobot.eventbus.EventBus

class DevCommApplication : MultiDexApplication(), LifecycleObserver {

    override fun onCreate() {
        super.onCreate()
        // Assigned first so getContext works for anything the later init steps call. Calling
        // getContext before this line throws, because the field is lateinit.
        mContext = applicationContext
        initLogger()
        initCalligraphy()
        initNetworkLib()
        initFirebase()
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        AndroidThreeTen.init(this);
    }

    private fun initFirebase() {
        FirebaseApp.initializeApp(this)
    }

    private fun initCalligraphy() {
        // Installs a global ViewPump interceptor so inflated text views use the regular font from
        // resources unless their fontPath attribute names another one.
        ViewPump.init(
            ViewPump.builder()
                .addInterceptor(
                    CalligraphyInterceptor(
                        CalligraphyConfig.Builder()
                            .setDefaultFontPath(getString(R.string.font_regular))
                            .setFontAttrId(R.attr.fontPath)
                            .build()
                    )
                )
                .build()
        )
    }

    private fun initLogger() {
        val formatStrategy : PrettyFormatStrategy = PrettyFormatStrategy
            .newBuilder()
            .showThreadInfo(false)
            .methodCount(2)
            .methodOffset(0)
            .tag(getString(R.string.app_name))
            .build()

        Logger.addLogAdapter(AndroidLogAdapter(formatStrategy))
    }

    private fun enableStrictMode() {
    }

    private fun initNetworkLib() {
        // Debug mode and HTTP logging are switched off before the library is initialised.
        // Responses are then routed through WebResponseHandler, which is passed as a class rather
        // than an instance.
        NetworkController.getInstance().apply {
            setDebuggable(false)
            setLogLevel(HttpLoggingInterceptor.Level.NONE)
            initAndroidNetworking(this@DevCommApplication)
            setWebResponseHandler(WebResponseHandler::class.java)
        }
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // attachBaseContext runs before onCreate, so the secondary dex files are available before
        // the init code loads classes from them.
        MultiDex.install(this)
    }

    /**
     * ProcessLifecycleOwner sends ON_START when the first activity starts and ON_STOP shortly
     * after the last one stops. These methods therefore fire once per app-level transition, not
     * once per screen.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppBackgrounded() {
        storeAppUserAccess()
        EventBus.getDefault().post(AppLifeCycleEvent(AppLifeCycleAction.BACKGROUND))
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppForegrounded() {
        storeAppUserAccess()
        EventBus.getDefault().post(AppLifeCycleEvent(AppLifeCycleAction.FOREGROUND))
    }

    private fun storeAppUserAccess() {
        FirestoreFactory.getAppUserController(this).addOrUpdate()
    }

    companion object {

        private lateinit var mContext : Context

        fun getContext() : Context {
            return mContext
        }

    }

}
