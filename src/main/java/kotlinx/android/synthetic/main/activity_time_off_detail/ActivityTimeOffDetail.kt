// Stands in for the view binding the kotlin-android-extensions plugin generated for
// layout/activity_time_off_detail.xml (the plugin is gone from Kotlin 2): the ids TimeOffDetailActivity.kt uses.
package kotlinx.android.synthetic.main.activity_time_off_detail

import android.app.Activity
import com.torvevex.devcomm.R

/**
 * cardLeaveInfo, tvTotalLeaves, tvUsedLeave, tvRemainLeave and rvLeaveInfoInDetail use the same
 * R.id values as the View extensions for content_profile_about. Ids are plain ints, so the
 * Activity versions here search the whole content view, while those search only under the view
 * they are called on.
 */
val Activity.cardLeaveInfo: com.google.android.material.card.MaterialCardView
    get() = findViewById(R.id.cardLeaveInfo)
val Activity.cardTakeAction: com.google.android.material.card.MaterialCardView
    get() = findViewById(R.id.cardTakeAction)
val Activity.cardWorkFlow: com.google.android.material.card.MaterialCardView
    get() = findViewById(R.id.cardWorkFlow)
/**
 * chipDaysLeave and chipTimeoffStatus return Material Chip views. The getters hold no state, so
 * any text or checked state lives only in the view object returned.
 */
val Activity.chipDaysLeave: com.google.android.material.chip.Chip
    get() = findViewById(R.id.chipDaysLeave)
val Activity.chipTimeoffStatus: com.google.android.material.chip.Chip
    get() = findViewById(R.id.chipTimeoffStatus)
val Activity.edtTimeOffActionDetails: com.google.android.material.textfield.TextInputEditText
    get() = findViewById(R.id.edtTimeOffActionDetails)
val Activity.fabCancelTimeOffRequest: com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
    get() = findViewById(R.id.fabCancelTimeOffRequest)
val Activity.imgEmpAppliedTimeOff: androidx.appcompat.widget.AppCompatImageView
    get() = findViewById(R.id.imgEmpAppliedTimeOff)
val Activity.ivAttachFile: androidx.appcompat.widget.AppCompatImageView
    get() = findViewById(R.id.ivAttachFile)
val Activity.ivSickLeave: androidx.appcompat.widget.AppCompatImageView
    get() = findViewById(R.id.ivSickLeave)
val Activity.lnrAttachment: android.widget.LinearLayout
    get() = findViewById(R.id.lnrAttachment)
/**
 * mbtnApprove and mbtnReject are independent lookups. Enabling, disabling or hiding one through
 * its getter leaves the other unchanged.
 */
val Activity.mbtnApprove: com.google.android.material.button.MaterialButton
    get() = findViewById(R.id.mbtnApprove)
val Activity.mbtnReject: com.google.android.material.button.MaterialButton
    get() = findViewById(R.id.mbtnReject)
val Activity.rlToolbarCustomView: android.widget.RelativeLayout
    get() = findViewById(R.id.rlToolbarCustomView)
val Activity.rvLeaveInfoInDetail: androidx.recyclerview.widget.RecyclerView
    get() = findViewById(R.id.rvLeaveInfoInDetail)
val Activity.rvWorkFlow: androidx.recyclerview.widget.RecyclerView
    get() = findViewById(R.id.rvWorkFlow)
/**
 * spnrNextApprover only finds and casts the AppCompatSpinner. An empty adapter or a missing
 * selection is not handled here, so code that reads its selected item must deal with that itself.
 */
val Activity.spnrNextApprover: androidx.appcompat.widget.AppCompatSpinner
    get() = findViewById(R.id.spnrNextApprover)
val Activity.tvEmpDepartment: androidx.appcompat.widget.AppCompatTextView
    get() = findViewById(R.id.tvEmpDepartment)
val Activity.tvEmpNameApplied: androidx.appcompat.widget.AppCompatTextView
    get() = findViewById(R.id.tvEmpNameApplied)
/**
 * tvFormValue and tvToValue are separate AppCompatTextView lookups. Setting both on every refresh
 * costs two full searches each time, because no reference is kept.
 */
val Activity.tvFormValue: androidx.appcompat.widget.AppCompatTextView
    get() = findViewById(R.id.tvFormValue)
val Activity.tvRemainLeave: androidx.appcompat.widget.AppCompatTextView
    get() = findViewById(R.id.tvRemainLeave)
val Activity.tvRequestedOnDate: androidx.appcompat.widget.AppCompatTextView
    get() = findViewById(R.id.tvRequestedOnDate)
val Activity.tvTimeoffReason: androidx.appcompat.widget.AppCompatTextView
    get() = findViewById(R.id.tvTimeoffReason)
val Activity.tvToValue: androidx.appcompat.widget.AppCompatTextView
    get() = findViewById(R.id.tvToValue)
val Activity.tvToolbarTitle: androidx.appcompat.widget.AppCompatTextView
    get() = findViewById(R.id.tvToolbarTitle)
val Activity.tvTotalLeaves: androidx.appcompat.widget.AppCompatTextView
    get() = findViewById(R.id.tvTotalLeaves)
val Activity.tvUsedLeave: androidx.appcompat.widget.AppCompatTextView
    get() = findViewById(R.id.tvUsedLeave)
