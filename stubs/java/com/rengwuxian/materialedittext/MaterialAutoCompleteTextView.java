// Stand-in for com.rengwuxian.materialedittext.MaterialAutoCompleteTextView (MaterialEditText 2.1.4 is served but built
// on android.support, which is not here): an AppCompat auto-complete text view.
package com.rengwuxian.materialedittext;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

public class MaterialAutoCompleteTextView extends AppCompatAutoCompleteTextView {
    public MaterialAutoCompleteTextView(Context context) {
        super(context);
    }

    public MaterialAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
