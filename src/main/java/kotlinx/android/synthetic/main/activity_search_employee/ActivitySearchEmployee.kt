// Stands in for the view binding the kotlin-android-extensions plugin generated for
// layout/activity_search_employee.xml (the plugin is gone from Kotlin 2): the ids SearchEmployeeActivity.kt uses.
package kotlinx.android.synthetic.main.activity_search_employee

import android.app.Activity
import com.torvevex.devcomm.R

val Activity.mEmployeeSearchView: com.arlib.floatingsearchview.FloatingSearchView
    get() = findViewById(R.id.mEmployeeSearchView)
val Activity.rvEmployeesQuery: androidx.recyclerview.widget.RecyclerView
    get() = findViewById(R.id.rvEmployeesQuery)
val Activity.rvSearchEmployee: com.torvevex.devcomm.widget.recyclerview.MaterialRecyclerView
    get() = findViewById(R.id.rvSearchEmployee)
val Activity.tvEmptyView: androidx.appcompat.widget.AppCompatTextView
    get() = findViewById(R.id.tvEmptyView)
val Activity.viewEmpty: android.widget.RelativeLayout
    get() = findViewById(R.id.viewEmpty)
