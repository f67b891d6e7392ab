// Stands in for the view binding the kotlin-android-extensions plugin generated for
// layout/activity_main.xml (the plugin is gone from Kotlin 2): the ids MainActivity.kt uses.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import com.torvevex.devcomm.R

val Activity.bottomNavigationView: com.google.android.material.bottomnavigation.BottomNavigationView
    get() = findViewById(R.id.bottomNavigationView)
val Activity.frameNotifications: android.widget.FrameLayout
    get() = findViewById(R.id.frameNotifications)
val Activity.imgToolbarUserProfile: androidx.appcompat.widget.AppCompatImageView
    get() = findViewById(R.id.imgToolbarUserProfile)
val Activity.menuEom: androidx.appcompat.widget.AppCompatImageView
    get() = findViewById(R.id.menuEom)
val Activity.menuSearch: androidx.appcompat.widget.AppCompatImageView
    get() = findViewById(R.id.menuSearch)
val Activity.viewNotificationDot: android.view.View
    get() = findViewById(R.id.viewNotificationDot)
