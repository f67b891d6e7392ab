// Stand-in for org.zakariya.stickyheaders.SectioningAdapter (StickyHeaders, not served here): a RecyclerView adapter
// whose rows are sections, each an optional header, its items and an optional footer. Subclasses tell the number of
// sections and items and make and bind the view holders; StickyHeaderLayoutManager keeps the current section's header
// at the top.
package org.zakariya.stickyheaders;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SectioningAdapter extends RecyclerView.Adapter<SectioningAdapter.ViewHolder> {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_GHOST_HEADER = 1;
    public static final int TYPE_ITEM = 2;
    public static final int TYPE_FOOTER = 3;

    /** Row positions: {section, item index or -1 for the header, -2 for the footer}. */
    private List<int[]> rows;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ItemViewHolder extends ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class HeaderViewHolder extends ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class GhostHeaderViewHolder extends ViewHolder {
        public GhostHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class FooterViewHolder extends ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    public int getNumberOfSections() { return 0; }

    public int getNumberOfItemsInSection(int sectionIndex) { return 0; }

    public boolean doesSectionHaveHeader(int sectionIndex) { return false; }

    public boolean doesSectionHaveFooter(int sectionIndex) { return false; }

    public int getSectionItemUserType(int sectionIndex, int itemIndex) { return 0; }

    public int getSectionHeaderUserType(int sectionIndex) { return 0; }

    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemUserType) { return null; }

    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerUserType) { return null; }

    public FooterViewHolder onCreateFooterViewHolder(ViewGroup parent, int footerUserType) { return null; }

    /** Makes the holder of the placeholder row that StickyHeaderLayoutManager draws the sticky header over. */
    public GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup parent) {
        View ghost = new View(parent.getContext());
        ghost.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new GhostHeaderViewHolder(ghost);
    }

    public void onBindItemViewHolder(ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemUserType) {}

    public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int sectionIndex, int headerUserType) {}

    public void onBindFooterViewHolder(FooterViewHolder viewHolder, int sectionIndex, int footerUserType) {}

    public void notifyAllSectionsDataSetChanged() {
        rows = null;
        notifyDataSetChanged();
    }

    // ---- rows

    private List<int[]> rows() {
        // Only header, item and footer rows are listed, never a ghost-header row, so
        // TYPE_GHOST_HEADER never reaches onCreateViewHolder. The real adapter adds a ghost header
        // row next to each section header for StickyHeaderLayoutManager.
        if (rows == null) {
            List<int[]> list = new ArrayList<>();
            for (int s = 0; s < getNumberOfSections(); s++) {
                if (doesSectionHaveHeader(s)) list.add(new int[]{s, -1});
                for (int i = 0; i < getNumberOfItemsInSection(s); i++) list.add(new int[]{s, i});
                if (doesSectionHaveFooter(s)) list.add(new int[]{s, -2});
            }
            rows = list;
        }
        return rows;
    }

    /** The section of the row at the adapter position, or -1. */
    public int getSectionForAdapterPosition(int adapterPosition) {
        List<int[]> r = rows();
        return adapterPosition >= 0 && adapterPosition < r.size() ? r.get(adapterPosition)[0] : -1;
    }

    /** The adapter position of the section's header, or -1 when it has none. */
    public int getAdapterPositionForSectionHeader(int sectionIndex) {
        List<int[]> r = rows();
        for (int p = 0; p < r.size(); p++) {
            if (r.get(p)[0] == sectionIndex && r.get(p)[1] == -1) return p;
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return rows().size();
    }

    @Override
    public int getItemViewType(int position) {
        int[] row = rows().get(position);
        if (row[1] == -1) return (getSectionHeaderUserType(row[0]) << 8) | TYPE_HEADER;
        // Footers always get user type 0 here, in both create and bind; the real adapter asks
        // getSectionFooterUserType for it.
        if (row[1] == -2) return TYPE_FOOTER;
        return (getSectionItemUserType(row[0], row[1]) << 8) | TYPE_ITEM;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int userType = viewType >> 8;
        switch (viewType & 0xFF) {
            case TYPE_HEADER: return onCreateHeaderViewHolder(parent, userType);
            case TYPE_FOOTER: return onCreateFooterViewHolder(parent, userType);
            case TYPE_GHOST_HEADER: return onCreateGhostHeaderViewHolder(parent);
            default: return onCreateItemViewHolder(parent, userType);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int[] row = rows().get(position);
        if (row[1] == -1) {
            onBindHeaderViewHolder((HeaderViewHolder) holder, row[0], getSectionHeaderUserType(row[0]));
        } else if (row[1] == -2) {
            onBindFooterViewHolder((FooterViewHolder) holder, row[0], 0);
        } else {
            onBindItemViewHolder((ItemViewHolder) holder, row[0], row[1], getSectionItemUserType(row[0], row[1]));
        }
    }
}
