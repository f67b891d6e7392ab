// Stands in for the view bindings the kotlin-android-extensions plugin generated for fragment_employees.xml.
package kotlinx.android.synthetic.main.fragment_employees.view

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.torvevex.devcomm.R

val View.viewPagerEmployees: ViewPager get() = findViewById(R.id.viewPagerEmployees)
val View.tabLayoutEmployees: TabLayout get() = findViewById(R.id.tabLayoutEmployees)
val View.fabFilterEmployee: FloatingActionButton get() = findViewById(R.id.fabFilterEmployee)
