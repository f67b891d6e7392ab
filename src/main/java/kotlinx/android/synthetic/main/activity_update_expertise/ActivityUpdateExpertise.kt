// Stands in for the view binding the kotlin-android-extensions plugin generated for
// layout/activity_update_expertise.xml (the plugin is gone from Kotlin 2): the ids UpdateExpertiseActivity.kt uses.
package kotlinx.android.synthetic.main.activity_update_expertise

import android.app.Activity
import com.torvevex.devcomm.R

val Activity.progress_rv: com.airbnb.lottie.LottieAnimationView
    get() = findViewById(R.id.progress_rv)
val Activity.rlToolbarCustomView: android.widget.RelativeLayout
    get() = findViewById(R.id.rlToolbarCustomView)
val Activity.rvContainerExpertise: com.torvevex.devcomm.widget.recyclerview.MaterialRecyclerView
    get() = findViewById(R.id.rvContainerExpertise)
val Activity.tvLastUpdatedOn: androidx.appcompat.widget.AppCompatTextView
    get() = findViewById(R.id.tvLastUpdatedOn)
val Activity.viewEmpty: android.widget.RelativeLayout
    get() = findViewById(R.id.viewEmpty)
