// Stands in for the view bindings the kotlin-android-extensions plugin generated for fragment_dashboard.xml.
package kotlinx.android.synthetic.main.fragment_dashboard.view

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.card.MaterialCardView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.torvevex.devcomm.R
import com.torvevex.devcomm.widget.NextInChain
import com.torvevex.devcomm.widget.recyclerview.MaterialRecyclerView

/**
 * Every property searches under the receiver, normally the fragment's root view. Nothing is
 * cached, so code that touches the same view on each refresh repeats the tree walk every time.
 */
val View.attendanceReport: LinearLayout get() = findViewById(R.id.attendanceReport)
val View.attendanceReportImg: AppCompatImageView get() = findViewById(R.id.attendanceReportImg)
val View.containerAttendance: MaterialCardView get() = findViewById(R.id.containerAttendance)
val View.containerBirthday: FrameLayout get() = findViewById(R.id.containerBirthday)
val View.containerTimeOff: MaterialCardView get() = findViewById(R.id.containerTimeOff)
val View.containerTimeOffRequest: MaterialCardView get() = findViewById(R.id.containerTimeOffRequest)
val View.containerTimeTracker: MaterialCardView get() = findViewById(R.id.containerTimeTracker)
val View.containerTodayEvents: MaterialCardView get() = findViewById(R.id.containerTodayEvents)
val View.containerWords: MaterialCardView get() = findViewById(R.id.containerWords)
/**
 * covidCardTitle and covidCardSubTitle are lookups separate from covidCard. If the card itself is
 * used as the receiver, they still resolve, as long as they are its descendants.
 */
val View.covidCard: MaterialCardView get() = findViewById(R.id.covidCard)
val View.covidCardSubTitle: AppCompatTextView get() = findViewById(R.id.covidCardSubTitle)
val View.covidCardTitle: AppCompatTextView get() = findViewById(R.id.covidCardTitle)
val View.emptyViewEvents: FrameLayout get() = findViewById(R.id.emptyViewEvents)
/**
 * fabCloseWishes is typed as the plain FloatingActionButton, not the ExtendedFloatingActionButton
 * the activity bindings use. Extend and shrink calls are therefore not available through it.
 */
val View.fabCloseWishes: FloatingActionButton get() = findViewById(R.id.fabCloseWishes)
val View.imgAttendance: AppCompatImageView get() = findViewById(R.id.imgAttendance)
/**
 * lottieBirthday and lottieEmptyView are LottieAnimationView instances. Playback state set through
 * one read persists, because later reads return the same view object while the hierarchy is
 * unchanged.
 */
val View.lottieBirthday: LottieAnimationView get() = findViewById(R.id.lottieBirthday)
val View.lottieEmptyView: LottieAnimationView get() = findViewById(R.id.lottieEmptyView)
val View.nicImages: NextInChain get() = findViewById(R.id.nicImages)
/**
 * pbAttendance, pbHours and pbTimeOff are android.widget.ProgressBar views. A ProgressBar clamps
 * setProgress to its range, so a value of 12 with a max of 8 is shown as 8.
 */
val View.pbAttendance: ProgressBar get() = findViewById(R.id.pbAttendance)
val View.pbHours: ProgressBar get() = findViewById(R.id.pbHours)
val View.pbTimeOff: ProgressBar get() = findViewById(R.id.pbTimeOff)
val View.progressViewEvents: ProgressBar get() = findViewById(R.id.progressViewEvents)
/**
 * rvContainerEvents and rvWordChips need a MaterialRecyclerView under their ids. A plain
 * RecyclerView there would make the call-site cast throw.
 */
val View.rvContainerEvents: MaterialRecyclerView get() = findViewById(R.id.rvContainerEvents)
val View.rvWordChips: MaterialRecyclerView get() = findViewById(R.id.rvWordChips)
val View.swipeDashboard: SwipeRefreshLayout get() = findViewById(R.id.swipeDashboard)
val View.tvBriefing: AppCompatTextView get() = findViewById(R.id.tvBriefing)
val View.tvDashboardDate: AppCompatTextView get() = findViewById(R.id.tvDashboardDate)
val View.tvEmptyView: AppCompatTextView get() = findViewById(R.id.tvEmptyView)
val View.tvLeaveCount: AppCompatTextView get() = findViewById(R.id.tvLeaveCount)
val View.tvTimeOffNumber: AppCompatTextView get() = findViewById(R.id.tvTimeOffNumber)
val View.tvTimeOffReqNumber: AppCompatTextView get() = findViewById(R.id.tvTimeOffReqNumber)
val View.tvTodayHours: AppCompatTextView get() = findViewById(R.id.tvTodayHours)
val View.txtAttendance: AppCompatTextView get() = findViewById(R.id.txtAttendance)
