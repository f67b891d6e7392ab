// Stands in for the view binding the kotlin-android-extensions plugin generated for
// layout/activity_update_profile.xml (the plugin is gone from Kotlin 2): the ids UpdateProfileActivity.kt uses.
package kotlinx.android.synthetic.main.activity_update_profile

import android.app.Activity
import com.torvevex.devcomm.R

/**
 * Each getter searches the current content view on every read. Reading all twelve
 * TextInputEditText getters once therefore performs twelve separate lookups.
 */
val Activity.btnSaveProfile: com.google.android.material.button.MaterialButton
    get() = findViewById(R.id.btnSaveProfile)
val Activity.edtAddress: com.google.android.material.textfield.TextInputEditText
    get() = findViewById(R.id.edtAddress)
/**
 * edtBirthDate is a TextInputEditText like the free-text fields, and the getter applies no input
 * rule. Whatever text the view holds is what callers read back.
 */
val Activity.edtBirthDate: com.google.android.material.textfield.TextInputEditText
    get() = findViewById(R.id.edtBirthDate)
val Activity.edtEmeContactName: com.google.android.material.textfield.TextInputEditText
    get() = findViewById(R.id.edtEmeContactName)
val Activity.edtEmeContactPhone: com.google.android.material.textfield.TextInputEditText
    get() = findViewById(R.id.edtEmeContactPhone)
val Activity.edtEmeContactRelation: com.google.android.material.textfield.TextInputEditText
    get() = findViewById(R.id.edtEmeContactRelation)
val Activity.edtExpertise: com.google.android.material.textfield.TextInputEditText
    get() = findViewById(R.id.edtExpertise)
val Activity.edtFirstName: com.google.android.material.textfield.TextInputEditText
    get() = findViewById(R.id.edtFirstName)
val Activity.edtGmailId: com.google.android.material.textfield.TextInputEditText
    get() = findViewById(R.id.edtGmailId)
val Activity.edtLastName: com.google.android.material.textfield.TextInputEditText
    get() = findViewById(R.id.edtLastName)
val Activity.edtOtherInterests: com.google.android.material.textfield.TextInputEditText
    get() = findViewById(R.id.edtOtherInterests)
val Activity.edtPhoneNumber: com.google.android.material.textfield.TextInputEditText
    get() = findViewById(R.id.edtPhoneNumber)
val Activity.edtWhatsAppNumber: com.google.android.material.textfield.TextInputEditText
    get() = findViewById(R.id.edtWhatsAppNumber)
/**
 * frameNotifications and imgToolbarUserProfile are also declared, with the same ids and types, in
 * several other activity packages. The same toolbar ids therefore resolve in any activity whose
 * layout contains them.
 */
val Activity.frameNotifications: android.widget.FrameLayout
    get() = findViewById(R.id.frameNotifications)
/**
 * imgBtnProfilePic, imgToolbarUserProfile and imgUserProfile are three distinct ids, all
 * AppCompatImageView. Loading an image into one leaves the other two unchanged.
 */
val Activity.imgBtnProfilePic: androidx.appcompat.widget.AppCompatImageView
    get() = findViewById(R.id.imgBtnProfilePic)
val Activity.imgToolbarUserProfile: androidx.appcompat.widget.AppCompatImageView
    get() = findViewById(R.id.imgToolbarUserProfile)
val Activity.imgUserProfile: androidx.appcompat.widget.AppCompatImageView
    get() = findViewById(R.id.imgUserProfile)
