// Stand-in for org.zakariya.stickyheaders.StickyHeaderLayoutManager (StickyHeaders, not served here): a vertical list
// whose current section header (of a SectioningAdapter) stays drawn at the top, pushed up by the next section's header.
package org.zakariya.stickyheaders;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the current section's header as a picture over the list through an item decoration, so the
 * header is no child view and takes no touches. The library's StickyHeaderLayoutManager extends
 * RecyclerView.LayoutManager and lays headers out as real child views.
 */
public class StickyHeaderLayoutManager extends LinearLayoutManager {
    private final StickyHeaderDecoration decoration = new StickyHeaderDecoration();

    public StickyHeaderLayoutManager() {
        super(null, RecyclerView.VERTICAL, false);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        view.removeItemDecoration(decoration);
        view.addItemDecoration(decoration);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        view.removeItemDecoration(decoration);
        super.onDetachedFromWindow(view, recycler);
    }

    private static final class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
        private SectioningAdapter.HeaderViewHolder header;
        private int headerType = -1;

        @Override
        public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            if (!(parent.getAdapter() instanceof SectioningAdapter) || parent.getChildCount() == 0) return;
            SectioningAdapter adapter = (SectioningAdapter) parent.getAdapter();
            View first = parent.getChildAt(0);
            int section = adapter.getSectionForAdapterPosition(parent.getChildAdapterPosition(first));
            if (section < 0 || !adapter.doesSectionHaveHeader(section)) return;
            int type = adapter.getSectionHeaderUserType(section);
            if (header == null || type != headerType) {
                header = adapter.onCreateHeaderViewHolder(parent, type);
                headerType = type;
            }
            adapter.onBindHeaderViewHolder(header, section, type);
            View view = header.itemView;
            int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.AT_MOST);
            view.measure(widthSpec, heightSpec);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            // The next section's header pushes this one up as it reaches the top.
            int offset = 0;
            for (int i = 1; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(child);
                int childSection = adapter.getSectionForAdapterPosition(position);
                if (childSection != section && adapter.getAdapterPositionForSectionHeader(childSection) == position) {
                    offset = Math.min(0, child.getTop() - view.getMeasuredHeight());
                    break;
                }
            }
            canvas.save();
            canvas.translate(0, offset);
            view.draw(canvas);
            canvas.restore();
        }
    }
}
