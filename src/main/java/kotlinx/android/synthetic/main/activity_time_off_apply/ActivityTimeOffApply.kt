// Stands in for the view binding the kotlin-android-extensions plugin generated for
// layout/activity_time_off_apply.xml (the plugin is gone from Kotlin 2): the ids TimeOffApplyActivity.kt uses.
package kotlinx.android.synthetic.main.activity_time_off_apply

import android.app.Activity
import com.torvevex.devcomm.R

val Activity.chkFullDay: androidx.appcompat.widget.AppCompatRadioButton
    get() = findViewById(R.id.chkFullDay)
val Activity.chkHalfDay: androidx.appcompat.widget.AppCompatRadioButton
    get() = findViewById(R.id.chkHalfDay)
val Activity.edtFromDate: com.google.android.material.textfield.TextInputEditText
    get() = findViewById(R.id.edtFromDate)
val Activity.edtTimeOffDetails: com.google.android.material.textfield.TextInputEditText
    get() = findViewById(R.id.edtTimeOffDetails)
val Activity.edtToDate: com.google.android.material.textfield.TextInputEditText
    get() = findViewById(R.id.edtToDate)
/**
 * The property name and R.id.edttimeOffHours are matched by spelling. Renaming the layout id
 * breaks this getter's reference, and renaming the property breaks every importer, so a rename has
 * to touch the layout, this line and its callers together.
 */
val Activity.edttimeOffHours: com.google.android.material.textfield.TextInputEditText
    get() = findViewById(R.id.edttimeOffHours)
val Activity.ivAddFile: androidx.appcompat.widget.AppCompatImageView
    get() = findViewById(R.id.ivAddFile)
val Activity.ivMedReportClose: androidx.appcompat.widget.AppCompatImageView
    get() = findViewById(R.id.ivMedReportClose)
/**
 * leaveTypeRadioGroup returns the RadioGroup itself, while rbtnCasualLeave and rbtnSickLeave look
 * up the buttons by their own ids. Reading the group and reading a button are two separate
 * searches of the same content view.
 */
val Activity.leaveTypeRadioGroup: android.widget.RadioGroup
    get() = findViewById(R.id.leaveTypeRadioGroup)
val Activity.lnrMedReportContainer: android.widget.LinearLayout
    get() = findViewById(R.id.lnrMedReportContainer)
val Activity.lnrSickLeaveDocContainer: android.widget.LinearLayout
    get() = findViewById(R.id.lnrSickLeaveDocContainer)
val Activity.rbtnCasualLeave: androidx.appcompat.widget.AppCompatRadioButton
    get() = findViewById(R.id.rbtnCasualLeave)
val Activity.rbtnSickLeave: androidx.appcompat.widget.AppCompatRadioButton
    get() = findViewById(R.id.rbtnSickLeave)
val Activity.rlToolbarCustomView: android.widget.RelativeLayout
    get() = findViewById(R.id.rlToolbarCustomView)
/**
 * spnHodTl runs a fresh findViewById on each read. While the hierarchy is unchanged, every read
 * returns the same Spinner object, so an adapter or selection set through one read is seen by
 * later reads.
 */
val Activity.spnHodTl: androidx.appcompat.widget.AppCompatSpinner
    get() = findViewById(R.id.spnHodTl)
val Activity.tvToolbarTitle: androidx.appcompat.widget.AppCompatTextView
    get() = findViewById(R.id.tvToolbarTitle)
