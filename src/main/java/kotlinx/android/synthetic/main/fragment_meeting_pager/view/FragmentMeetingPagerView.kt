// Stands in for the view bindings the kotlin-android-extensions plugin generated for fragment_meeting_pager.xml.
package kotlinx.android.synthetic.main.fragment_meeting_pager.view

import android.view.View
import android.widget.RelativeLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import br.com.stickyindex.StickyIndex
import com.airbnb.lottie.LottieAnimationView
import com.torvevex.devcomm.R
import com.torvevex.devcomm.widget.recyclerview.MaterialRecyclerView

/**
 * rv_basic, progress_rv, viewEmpty and lyt_swipe_refresh reuse the ids the activity bindings use.
 * As View extensions they search only the receiver's subtree, so views with these ids outside that
 * subtree are not found.
 */
val View.rv_basic: MaterialRecyclerView get() = findViewById(R.id.rv_basic)
val View.progress_rv: LottieAnimationView get() = findViewById(R.id.progress_rv)
val View.viewEmpty: RelativeLayout get() = findViewById(R.id.viewEmpty)
/**
 * stickyIndex returns a StickyIndex from the br.com.stickyindex library, cast at the call site and
 * resolved under the receiver like the other getters here.
 */
val View.stickyIndex: StickyIndex get() = findViewById(R.id.stickyIndex)
val View.lyt_swipe_refresh: SwipeRefreshLayout get() = findViewById(R.id.lyt_swipe_refresh)
