// Stands in for the view bindings the kotlin-android-extensions plugin generated for fragment_eom.xml.
package kotlinx.android.synthetic.main.fragment_eom.view

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.viewpager.widget.ViewPager
import com.torvevex.devcomm.R

/**
 * All four getters search only under the receiver view. The ViewPager returned by
 * viewPagerEmpOfMonth shows no pages until an adapter is set on it, which these getters do not do.
 */
val View.viewPagerEmpOfMonth: ViewPager get() = findViewById(R.id.viewPagerEmpOfMonth)
val View.tvEomDescription: AppCompatTextView get() = findViewById(R.id.tvEomDescription)
val View.imgBoss: AppCompatImageView get() = findViewById(R.id.imgBoss)
val View.tvBossName: AppCompatTextView get() = findViewById(R.id.tvBossName)
