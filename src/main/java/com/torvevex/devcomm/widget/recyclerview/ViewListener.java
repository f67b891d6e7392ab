/*
 * Two callback interfaces that report a tapped or long-pressed child view, its parent and its
 * position.
 */
package com.torvevex.devcomm.widget.recyclerview;

import android.view.View;
import android.view.ViewGroup;

public class ViewListener {

    public interface ClickListener {
        <T extends ViewGroup> void onItemClick(T parent, View v, int pos);
    }

    public interface LongClickListener {
        <T extends ViewGroup> void onItemLongClick(T parent, View v, int pos);
    }

}
