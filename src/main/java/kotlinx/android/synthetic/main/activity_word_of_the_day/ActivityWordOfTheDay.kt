// Stands in for the view binding the kotlin-android-extensions plugin generated for
// layout/activity_word_of_the_day.xml (the plugin is gone from Kotlin 2): the ids WordOfTheDayActivity.kt uses.
package kotlinx.android.synthetic.main.activity_word_of_the_day

import android.app.Activity
import com.torvevex.devcomm.R

val Activity.fabAddWord: com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
    get() = findViewById(R.id.fabAddWord)
/**
 * nic3Contacts returns the project's NextInChain widget, the same type as nicImages in the
 * dashboard bindings. Here it is found from the activity's content view, not from a fragment root.
 */
val Activity.nic3Contacts: com.torvevex.devcomm.widget.NextInChain
    get() = findViewById(R.id.nic3Contacts)
val Activity.progress_rv: com.airbnb.lottie.LottieAnimationView
    get() = findViewById(R.id.progress_rv)
val Activity.rlToolbarCustomView: android.widget.RelativeLayout
    get() = findViewById(R.id.rlToolbarCustomView)
/**
 * rv_words is its own id, distinct from rv_basic, so this list is found only through
 * R.id.rv_words.
 */
val Activity.rv_words: com.torvevex.devcomm.widget.recyclerview.MaterialRecyclerView
    get() = findViewById(R.id.rv_words)
val Activity.tvEmptyView: androidx.appcompat.widget.AppCompatTextView
    get() = findViewById(R.id.tvEmptyView)
val Activity.tvToolbarTitle: androidx.appcompat.widget.AppCompatTextView
    get() = findViewById(R.id.tvToolbarTitle)
val Activity.viewEmpty: android.widget.RelativeLayout
    get() = findViewById(R.id.viewEmpty)
