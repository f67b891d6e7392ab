// Stands in for the view binding the kotlin-android-extensions plugin generated for
// layout/activity_add_word.xml (the plugin is gone from Kotlin 2): the ids AddWordActivity.kt uses.
package kotlinx.android.synthetic.main.activity_add_word

import android.app.Activity
import com.torvevex.devcomm.R

val Activity.edtAdjectives: com.google.android.material.textfield.TextInputEditText
    get() = findViewById(R.id.edtAdjectives)
val Activity.edtAntonyms: com.google.android.material.textfield.TextInputEditText
    get() = findViewById(R.id.edtAntonyms)
val Activity.edtMeaning: com.google.android.material.textfield.TextInputEditText
    get() = findViewById(R.id.edtMeaning)
val Activity.edtSynonyms: com.google.android.material.textfield.TextInputEditText
    get() = findViewById(R.id.edtSynonyms)
val Activity.edtWord: com.google.android.material.textfield.TextInputEditText
    get() = findViewById(R.id.edtWord)
val Activity.edtWordExample: com.google.android.material.textfield.TextInputEditText
    get() = findViewById(R.id.edtWordExample)
val Activity.nic2Contacts: com.torvevex.devcomm.widget.NextInChain
    get() = findViewById(R.id.nic2Contacts)
