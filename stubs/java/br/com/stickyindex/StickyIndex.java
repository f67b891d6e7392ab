// Stand-in for br.com.stickyindex.StickyIndex (sticky-index, not served here), the index column of
// fragment_meeting_pager: beside a bound RecyclerView it shows each row's label (a run of equal labels shows once) and
// scrolls with the list, while the label of the first visible row stays at the top.
package br.com.stickyindex;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class StickyIndex extends FrameLayout {
    private final List<String> labels = new ArrayList<>();
    private final RecyclerView index;
    private final LinearLayoutManager indexLayout;
    private final TextView sticky;
    private RecyclerView target;
    private int rowHeight;

    public StickyIndex(Context context) {
        this(context, null);
    }

    public StickyIndex(Context context, AttributeSet attrs) {
        super(context, attrs);
        rowHeight = dp(72);
        index = new RecyclerView(context) {
            // The column follows the list; it does not scroll by itself.
            @Override public boolean onTouchEvent(MotionEvent e) { return false; }

            @Override public boolean onInterceptTouchEvent(MotionEvent e) { return false; }
        };
        indexLayout = new LinearLayoutManager(context);
        index.setLayoutManager(indexLayout);
        index.setAdapter(new LabelAdapter());
        addView(index, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        sticky = label(context);
        sticky.setBackgroundColor(Color.WHITE);
        addView(sticky, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        sticky.setVisibility(GONE);
    }

    /** Follows the list's scrolling from now on. */
    public void bindRecyclerView(RecyclerView recyclerView) {
        this.target = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                sync();
            }
        });
    }

    /** One label a row of the bound list, in its order. */
    public void refresh(List<String> rowLabels) {
        labels.clear();
        labels.addAll(rowLabels);
        index.getAdapter().notifyDataSetChanged();
        sync();
    }

    private void sync() {
        if (target == null || target.getChildCount() == 0 || labels.isEmpty()) {
            sticky.setVisibility(GONE);
            return;
        }
        View first = target.getChildAt(0);
        if (first.getHeight() > 0) rowHeight = first.getHeight();
        int position = target.getChildAdapterPosition(first);
        if (position < 0 || position >= labels.size()) return;
        indexLayout.scrollToPositionWithOffset(position, first.getTop());
        sticky.setText(labels.get(position));
        sticky.setVisibility(VISIBLE);
    }

    private TextView label(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        view.setPadding(dp(4), dp(12), dp(4), dp(4));
        view.setTextColor(0xFF424242);
        return view;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private final class LabelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView view = label(parent.getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
            return new RecyclerView.ViewHolder(view) {};
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            TextView view = (TextView) holder.itemView;
            // Each row takes the height of the list's row beside it, when that row is laid out.
            View row = target == null ? null : target.getLayoutManager() == null ? null
                    : target.getLayoutManager().findViewByPosition(position);
            view.getLayoutParams().height = row != null && row.getHeight() > 0 ? row.getHeight() : rowHeight;
            boolean startsRun = position == 0 || !labels.get(position).equals(labels.get(position - 1));
            view.setText(startsRun ? labels.get(position) : "");
        }

        @Override
        public int getItemCount() {
            return labels.size();
        }
    }
}
