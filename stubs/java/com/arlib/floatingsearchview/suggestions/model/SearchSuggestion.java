// Stand-in for com.arlib.floatingsearchview.suggestions.model.SearchSuggestion (FloatingSearchView 2.1.1 is served but
// built on android.support, which is not here): a suggestion row's text.
package com.arlib.floatingsearchview.suggestions.model;

import android.os.Parcelable;

public interface SearchSuggestion extends Parcelable {
    String getBody();
}
