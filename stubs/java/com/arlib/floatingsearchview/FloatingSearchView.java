// Stand-in for com.arlib.floatingsearchview.FloatingSearchView (FloatingSearchView 2.1.1 is served but built on
// android.support, which is not here): a search bar with a home (back) button, the query field and one action (voice
// search). It reports query changes, the keyboard's search action, the home button and the action item. The app hands
// it no suggestions, so none are shown.
package com.arlib.floatingsearchview;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

public class FloatingSearchView extends LinearLayout {
    public interface OnMenuItemClickListener {
        void onActionMenuItemSelected(MenuItem item);
    }

    public interface OnHomeActionClickListener {
        void onHomeClicked();
    }

    public interface OnQueryChangeListener {
        void onSearchTextChanged(String oldQuery, String newQuery);
    }

    public interface OnSearchListener {
        void onSuggestionClicked(SearchSuggestion searchSuggestion);

        void onSearchAction(String currentQuery);
    }

    private final EditText queryField;
    private final MenuItem actionItem;
    private OnMenuItemClickListener menuItemClickListener;
    private OnHomeActionClickListener homeActionClickListener;
    private OnQueryChangeListener queryChangeListener;
    private OnSearchListener searchListener;
    private String oldQuery = "";

    public FloatingSearchView(Context context) {
        this(context, null);
    }

    public FloatingSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        TextView home = button(context, "\u2190", "Back");
        home.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (homeActionClickListener != null) homeActionClickListener.onHomeClicked();
            }
        });
        addView(home);

        queryField = new EditText(context);
        queryField.setSingleLine(true);
        queryField.setHint("Search");
        queryField.setInputType(InputType.TYPE_CLASS_TEXT);
        queryField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addView(queryField, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        queryField.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                String newQuery = s.toString();
                if (newQuery.equals(oldQuery)) return;
                String previous = oldQuery;
                oldQuery = newQuery;
                if (queryChangeListener != null) queryChangeListener.onSearchTextChanged(previous, newQuery);
            }
        });
        queryField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId != EditorInfo.IME_ACTION_SEARCH && event == null) return false;
                if (searchListener != null) searchListener.onSearchAction(queryField.getText().toString());
                return true;
            }
        });

        TextView action = button(context, "\uD83C\uDFA4", "Voice search");
        actionItem = new PopupMenu(context, action).getMenu().add("Voice search");
        action.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuItemClickListener != null) menuItemClickListener.onActionMenuItemSelected(actionItem);
            }
        });
        addView(action);
    }

    private static TextView button(Context context, String label, String description) {
        TextView button = new TextView(context);
        button.setText(label);
        button.setContentDescription(description);
        button.setTextSize(20);
        int pad = Math.round(12 * context.getResources().getDisplayMetrics().density);
        button.setPadding(pad, pad, pad, pad);
        button.setClickable(true);
        return button;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    public void setOnHomeActionClickListener(OnHomeActionClickListener listener) {
        this.homeActionClickListener = listener;
    }

    public void setOnQueryChangeListener(OnQueryChangeListener listener) {
        this.queryChangeListener = listener;
    }

    public void setOnSearchListener(OnSearchListener listener) {
        this.searchListener = listener;
    }

    /** Sets the query, which is reported to the query change listener like typed text. */
    public void setSearchText(CharSequence text) {
        queryField.setText(text);
        queryField.setSelection(queryField.getText().length());
    }

    /** Focuses the query field and shows the keyboard, or clears the focus and hides it. */
    public boolean setSearchFocused(boolean focused) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focused) {
            boolean gained = queryField.requestFocus();
            if (imm != null) imm.showSoftInput(queryField, InputMethodManager.SHOW_IMPLICIT);
            return gained;
        }
        queryField.clearFocus();
        if (imm != null) imm.hideSoftInputFromWindow(queryField.getWindowToken(), 0);
        return true;
    }

    /** No suggestions are ever shown (the app hands none), so there are none to clear. */
    public void clearSuggestions() {}
}
