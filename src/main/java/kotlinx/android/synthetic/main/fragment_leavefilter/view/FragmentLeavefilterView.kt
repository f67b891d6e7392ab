// Stands in for the view bindings the kotlin-android-extensions plugin generated for fragment_leavefilter.xml.
package kotlinx.android.synthetic.main.fragment_leavefilter.view

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.torvevex.devcomm.R

/**
 * The three chip lists are plain androidx RecyclerView lookups, and each needs its own adapter and
 * layout manager before it lays out items. A RecyclerView with no layout manager skips layout and
 * shows nothing.
 */
val View.rvLeaveTimeChips: RecyclerView get() = findViewById(R.id.rvLeaveTimeChips)
val View.rvLeaveStatusChips: RecyclerView get() = findViewById(R.id.rvLeaveStatusChips)
val View.rvLeaveTypeChips: RecyclerView get() = findViewById(R.id.rvLeaveTypeChips)
val View.imgDownArrowFilterBottomSheet: AppCompatImageView get() = findViewById(R.id.imgDownArrowFilterBottomSheet)
val View.btnLeaveClearFilter: MaterialButton get() = findViewById(R.id.btnLeaveClearFilter)
