// Stands in for the view binding the kotlin-android-extensions plugin generated for
// layout/activity_word_details.xml (the plugin is gone from Kotlin 2): the ids WordDetailsActivity.kt uses.
package kotlinx.android.synthetic.main.activity_word_details

import android.app.Activity
import com.torvevex.devcomm.R

/**
 * clapFAB returns a view class from the com.wajahatkarim3.clapfab library. The cast to ClapFAB
 * happens at the call site, so a different class under this id throws ClassCastException when
 * read.
 */
val Activity.clapFAB: com.wajahatkarim3.clapfab.ClapFAB
    get() = findViewById(R.id.clapFAB)
val Activity.lytWordDetail: androidx.coordinatorlayout.widget.CoordinatorLayout
    get() = findViewById(R.id.lytWordDetail)
val Activity.rlToolbarCustomView: android.widget.RelativeLayout
    get() = findViewById(R.id.rlToolbarCustomView)
/**
 * The eight tv getters each return a separate AppCompatTextView. If an id is missing from the
 * inflated layout, that read fails with an exception, because the declared type is non-null.
 */
val Activity.tvAdjectives: androidx.appcompat.widget.AppCompatTextView
    get() = findViewById(R.id.tvAdjectives)
val Activity.tvAntonyms: androidx.appcompat.widget.AppCompatTextView
    get() = findViewById(R.id.tvAntonyms)
val Activity.tvExample: androidx.appcompat.widget.AppCompatTextView
    get() = findViewById(R.id.tvExample)
val Activity.tvSynonyms: androidx.appcompat.widget.AppCompatTextView
    get() = findViewById(R.id.tvSynonyms)
val Activity.tvToolbarTitle: androidx.appcompat.widget.AppCompatTextView
    get() = findViewById(R.id.tvToolbarTitle)
val Activity.tvWord: androidx.appcompat.widget.AppCompatTextView
    get() = findViewById(R.id.tvWord)
val Activity.tvWordBy: androidx.appcompat.widget.AppCompatTextView
    get() = findViewById(R.id.tvWordBy)
val Activity.tvWordMeaning: androidx.appcompat.widget.AppCompatTextView
    get() = findViewById(R.id.tvWordMeaning)
