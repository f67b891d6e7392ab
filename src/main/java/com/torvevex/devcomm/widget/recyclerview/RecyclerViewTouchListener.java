/*
 * Turns raw touches on a RecyclerView into item click and long-click callbacks. One
 * GestureDetector per listener sees every event passed to onInterceptTouchEvent; a recognised
 * tap-up triggers the click listener there, while a long press is reported from the detector's own
 * callback. Both paths find the child view under the touch point and pass its adapter position.
 * Listeners can be given to a constructor or swapped later through the setters.
 */
package com.torvevex.devcomm.widget.recyclerview;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewTouchListener implements RecyclerView.OnItemTouchListener {

    private ViewListener.ClickListener mClickListener = null;

    private ViewListener.LongClickListener mLongClickListener = null;

    private GestureDetector mGestureDetector;

    public RecyclerViewTouchListener(final RecyclerView recycleView) {
        setupGestureController(recycleView);
    }

    public RecyclerViewTouchListener(final RecyclerView recycleView, ViewListener.ClickListener clickListener) {
        setupGestureController(recycleView);
        this.mClickListener = clickListener;
    }

    public RecyclerViewTouchListener(final RecyclerView recycleView, ViewListener.LongClickListener longClickListener) {
        setupGestureController(recycleView);
        this.mLongClickListener = longClickListener;
    }

    public void setClickListener(ViewListener.ClickListener mClickListener) {
        this.mClickListener = mClickListener;
    }

    public void setLongClickListener(ViewListener.LongClickListener mLongClickListener) {
        this.mLongClickListener = mLongClickListener;
    }

    private void setupGestureController(final RecyclerView recycleView) {
        mGestureDetector = new GestureDetector(recycleView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector's onTouchEvent report true for the up event of
                // a single tap, and onInterceptTouchEvent uses that as its click signal.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // This runs from the detector's timer, not from onInterceptTouchEvent, so the
                // child is looked up again at the press point; a press outside any child reports
                // nothing.
                View child = recycleView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && mLongClickListener != null) {
                    mLongClickListener.onItemLongClick(recycleView, child, recycleView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView recycleView, @NonNull MotionEvent event) {
        View child = recycleView.findChildViewUnder(event.getX(), event.getY());
        // The detector is fed every event, so long presses are detected whether or not a click
        // listener is set.
        boolean tapped = mGestureDetector.onTouchEvent(event);
        if (child != null && mClickListener != null && tapped) {
            mClickListener.onItemClick(recycleView, child, recycleView.getChildAdapterPosition(child));
        }
        // Returning false never claims the gesture, so the RecyclerView still scrolls and child
        // views still receive the touches.
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

}
