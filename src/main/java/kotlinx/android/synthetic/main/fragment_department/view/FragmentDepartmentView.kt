// Stands in for the view bindings the kotlin-android-extensions plugin generated for fragment_department.xml.
package kotlinx.android.synthetic.main.fragment_department.view

import android.view.View
import com.torvevex.devcomm.R
import com.torvevex.devcomm.widget.recyclerview.MaterialRecyclerView

val View.rvEmployees: MaterialRecyclerView get() = findViewById(R.id.rvEmployees)
val View.viewEmpty: View get() = findViewById(R.id.viewEmpty)
