// Stand-in for com.wajahatkarim3.clapfab.ClapFAB (ClapFAB, not served here): a round clap button with the clap count
// beside it; each tap adds a clap, up to the maximum, and tells the listener the new count.
package com.wajahatkarim3.clapfab;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ClapFAB extends LinearLayout {
    public interface OnClapListener {
        void onFabClapped(ClapFAB view, int clapCount, boolean isMax);
    }

    private final TextView button;
    private final TextView counter;
    private OnClapListener clapListener;
    private int clapCount;
    /** The most claps one person may add here (the count shown may be higher: it includes everyone's claps). */
    private int maxClapCount = 50;
    private int ownClaps;

    public ClapFAB(Context context) {
        this(context, null);
    }

    public ClapFAB(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClapFAB(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int size = dp(56);
        counter = new TextView(context);
        counter.setTextColor(Color.WHITE);
        counter.setPadding(dp(8), dp(4), dp(8), dp(4));
        GradientDrawable bubble = new GradientDrawable();
        bubble.setCornerRadius(dp(12));
        bubble.setColor(0xFF00796B);
        counter.setBackground(bubble);
        addView(counter, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        button = new TextView(context);
        button.setText("\uD83D\uDC4F");
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        button.setGravity(Gravity.CENTER);
        button.setContentDescription("Clap");
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.WHITE);
        circle.setStroke(dp(1), 0xFF00796B);
        button.setBackground(circle);
        LayoutParams params = new LayoutParams(size, size);
        params.leftMargin = dp(8);
        addView(button, params);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clap();
            }
        });
        showCount();
    }

    public void setClapListener(OnClapListener listener) {
        this.clapListener = listener;
    }

    public void setClapCount(int count) {
        this.clapCount = Math.max(0, count);
        showCount();
    }

    public int getClapCount() { return clapCount; }

    public void setMaxClapCount(int max) { this.maxClapCount = max; }

    /**
     * A tap only raises and shows the count, with no animation; the real button animates each
     * clap.
     */
    private void clap() {
        if (ownClaps >= maxClapCount) return;
        ownClaps++;
        clapCount++;
        showCount();
        if (clapListener != null) clapListener.onFabClapped(this, clapCount, ownClaps >= maxClapCount);
    }

    private void showCount() {
        counter.setText("+" + NumberUtil.format(clapCount));
        counter.setVisibility(clapCount > 0 ? VISIBLE : INVISIBLE);
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return button.performClick();
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
