// Stands in for the view binding the kotlin-android-extensions plugin generated for
// layout/activity_add_nomination.xml (the plugin is gone from Kotlin 2): the ids AddEOMNominationActivity.kt uses.
package kotlinx.android.synthetic.main.activity_add_nomination

import android.app.Activity
import com.torvevex.devcomm.R

val Activity.edtEOMComment: androidx.appcompat.widget.AppCompatEditText
    get() = findViewById(R.id.edtEOMComment)
val Activity.edtEOMContact: androidx.appcompat.widget.AppCompatAutoCompleteTextView
    get() = findViewById(R.id.edtEOMContact)
val Activity.frameNotifications: android.widget.FrameLayout
    get() = findViewById(R.id.frameNotifications)
val Activity.imgToolbarUserProfile: androidx.appcompat.widget.AppCompatImageView
    get() = findViewById(R.id.imgToolbarUserProfile)
