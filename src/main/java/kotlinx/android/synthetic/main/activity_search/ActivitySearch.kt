// Stands in for the view binding the kotlin-android-extensions plugin generated for
// layout/activity_search.xml (the plugin is gone from Kotlin 2): the ids SearchActivity.kt uses.
package kotlinx.android.synthetic.main.activity_search

import android.app.Activity
import com.torvevex.devcomm.R

val Activity.rlToolbarCustomView: android.widget.RelativeLayout
    get() = findViewById(R.id.rlToolbarCustomView)
val Activity.rvQueries: androidx.recyclerview.widget.RecyclerView
    get() = findViewById(R.id.rvQueries)
val Activity.rvSearchList: com.torvevex.devcomm.widget.recyclerview.MaterialRecyclerView
    get() = findViewById(R.id.rvSearchList)
val Activity.tvEmptyView: androidx.appcompat.widget.AppCompatTextView
    get() = findViewById(R.id.tvEmptyView)
val Activity.tvSearchResult: androidx.appcompat.widget.AppCompatTextView
    get() = findViewById(R.id.tvSearchResult)
val Activity.viewEmpty: android.widget.RelativeLayout
    get() = findViewById(R.id.viewEmpty)
