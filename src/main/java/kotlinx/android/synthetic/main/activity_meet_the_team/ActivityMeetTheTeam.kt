// Stands in for the view binding the kotlin-android-extensions plugin generated for
// layout/activity_meet_the_team.xml (the plugin is gone from Kotlin 2): the ids MeetTheTeamActivity.kt uses.
package kotlinx.android.synthetic.main.activity_meet_the_team

import android.app.Activity
import com.torvevex.devcomm.R

val Activity.frameNotifications: android.widget.FrameLayout
    get() = findViewById(R.id.frameNotifications)
val Activity.imgToolbarUserProfile: androidx.appcompat.widget.AppCompatImageView
    get() = findViewById(R.id.imgToolbarUserProfile)
val Activity.lyt_swipe_refresh: androidx.swiperefreshlayout.widget.SwipeRefreshLayout
    get() = findViewById(R.id.lyt_swipe_refresh)
val Activity.progress_rv: com.airbnb.lottie.LottieAnimationView
    get() = findViewById(R.id.progress_rv)
val Activity.rv_basic: com.torvevex.devcomm.widget.recyclerview.MaterialRecyclerView
    get() = findViewById(R.id.rv_basic)
val Activity.viewEmpty: android.widget.RelativeLayout
    get() = findViewById(R.id.viewEmpty)
