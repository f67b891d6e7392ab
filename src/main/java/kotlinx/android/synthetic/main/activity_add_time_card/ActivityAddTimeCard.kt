// Stands in for the view binding the kotlin-android-extensions plugin generated for
// layout/activity_add_time_card.xml (the plugin is gone from Kotlin 2): the ids AddTimeCardActivity.kt uses.
// actProjectName, actTaskNo, edtProjectClientName and edtTaskTitle are the fields of
// viewProjectSelection (ProjectSelectionView inflates them from content_project_selection).
package kotlinx.android.synthetic.main.activity_add_time_card

import android.app.Activity
import com.torvevex.devcomm.R

val Activity.actContactName: androidx.appcompat.widget.AppCompatAutoCompleteTextView
    get() = findViewById(R.id.actContactName)
val Activity.actProjectName: com.rengwuxian.materialedittext.MaterialAutoCompleteTextView
    get() = findViewById(R.id.act_project_name)
val Activity.actTaskNo: com.rengwuxian.materialedittext.MaterialAutoCompleteTextView
    get() = findViewById(R.id.act_task_no)
val Activity.edtProjectClientName: com.rengwuxian.materialedittext.MaterialEditText
    get() = findViewById(R.id.edt_project_client_name)
val Activity.edtTaskDate: com.google.android.material.textfield.TextInputEditText
    get() = findViewById(R.id.edtTaskDate)
val Activity.edtTaskDesc: com.google.android.material.textfield.TextInputEditText
    get() = findViewById(R.id.edtTaskDesc)
val Activity.edtTaskHours: com.google.android.material.textfield.TextInputEditText
    get() = findViewById(R.id.edtTaskHours)
val Activity.edtTaskTitle: com.rengwuxian.materialedittext.MaterialEditText
    get() = findViewById(R.id.edt_task_title)
val Activity.rlToolbarCustomView: android.widget.RelativeLayout
    get() = findViewById(R.id.rlToolbarCustomView)
val Activity.viewProjectSelection: com.torvevex.devcomm.widget.ProjectSelectionView
    get() = findViewById(R.id.viewProjectSelection)
