// Stands in for the view bindings the kotlin-android-extensions plugin generated for content_profile_about.xml.
package kotlinx.android.synthetic.main.content_profile_about.view

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.torvevex.devcomm.R

/**
 * These are View extensions. findViewById searches only the receiver and its descendants, so the
 * receiver must be the inflated content_profile_about root or an ancestor of it. Calling them on
 * an unrelated view fails with an exception.
 */
val View.tvDesignation: AppCompatTextView get() = findViewById(R.id.tvDesignation)
val View.tvBirthDate: AppCompatTextView get() = findViewById(R.id.tvBirthDate)
val View.tvJoiningDate: AppCompatTextView get() = findViewById(R.id.tvJoiningDate)
val View.tvOfficeLocation: AppCompatTextView get() = findViewById(R.id.tvOfficeLocation)
/**
 * cardLeaveInfo here and the Activity property of the same name share R.id.cardLeaveInfo, but this
 * one searches only the receiver's subtree.
 */
val View.cardLeaveInfo: MaterialCardView get() = findViewById(R.id.cardLeaveInfo)
val View.tvTotalLeaves: AppCompatTextView get() = findViewById(R.id.tvTotalLeaves)
val View.tvUsedLeave: AppCompatTextView get() = findViewById(R.id.tvUsedLeave)
val View.tvRemainLeave: AppCompatTextView get() = findViewById(R.id.tvRemainLeave)
val View.rvLeaveInfoInDetail: RecyclerView get() = findViewById(R.id.rvLeaveInfoInDetail)
