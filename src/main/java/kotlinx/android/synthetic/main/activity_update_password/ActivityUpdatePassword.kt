// Stands in for the view binding the kotlin-android-extensions plugin generated for
// layout/activity_update_password.xml (the plugin is gone from Kotlin 2): the ids UpdatePasswordActivity.kt uses.
package kotlinx.android.synthetic.main.activity_update_password

import android.app.Activity
import com.torvevex.devcomm.R

val Activity.btnSavePassword: com.google.android.material.button.MaterialButton
    get() = findViewById(R.id.btnSavePassword)
val Activity.edtCurrentPassword: com.google.android.material.textfield.TextInputEditText
    get() = findViewById(R.id.edtCurrentPassword)
val Activity.edtNewPassword: com.google.android.material.textfield.TextInputEditText
    get() = findViewById(R.id.edtNewPassword)
val Activity.frameNotifications: android.widget.FrameLayout
    get() = findViewById(R.id.frameNotifications)
val Activity.imgToolbarUserProfile: androidx.appcompat.widget.AppCompatImageView
    get() = findViewById(R.id.imgToolbarUserProfile)
val Activity.imgUserProfile: androidx.appcompat.widget.AppCompatImageView
    get() = findViewById(R.id.imgUserProfile)
val Activity.tvUserChangePassword: androidx.appcompat.widget.AppCompatTextView
    get() = findViewById(R.id.tvUserChangePassword)
