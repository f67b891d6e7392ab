package com.torvevex.devcomm.testing

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.torvevex.standin.StandInServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Plays the host's part for tests and the start command: starts the stand-in server, launches an activity the way
 * Android would, and follows the screens the app starts from it while the main looper's clock moves on.
 */
object AppRunner {

    fun startServer() = StandInServer.start()

    /** Launches [cls] (or [intent]) and follows started activities until none is pending for [seconds] of app time. */
    fun launch(cls: Class<out Activity>, intent: Intent? = null, seconds: Long = 10): Activity {
        // A device always has an ANDROID_ID (DeviceUtil sends it as device_id); Robolectric leaves it empty
        val resolver = ApplicationProvider.getApplicationContext<Context>().contentResolver
        if (Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID) == null)
            Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "5t4nd1n3d3v1c3")
        var current: Activity = Robolectric.buildActivity(cls, intent).setup().get()
        var waited = 0L
        while (waited < seconds * 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(5)
            waited++
            val next = shadowOf(current).nextStartedActivity ?: continue
            val target = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
            current = Robolectric.buildActivity(target, next).setup().get()
            waited = 0
        }
        return current
    }

    /** The texts of the visible text views of [activity], in layout order. */
    fun visibleTexts(activity: Activity): List<String> {
        val out = mutableListOf<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView) {
                val text = v.text?.toString().orEmpty().ifBlank { v.hint?.toString().orEmpty() }
                if (text.isNotBlank()) out.add(text)
            }
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return out
    }
}
