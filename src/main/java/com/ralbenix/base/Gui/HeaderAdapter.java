package com.ralbenix.base.Gui;

import android.view.ViewGroup;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.jay.widget.StickyHeaders;

/**
 * Subclasses describe a table of sections and rows. The final methods map that table onto flat
 * adapter positions and mark headers as sticky.
 */
public abstract class HeaderAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements StickyHeaders {
    /**
     * Rows use super.getItemViewType, which is 0, so the header type must be something else.
     */
    private static final int HEADER_ITEM = 123; // arbitrary ints for ViewTypes, and oddly this guy needs to be non-zero

    /* Rows of a table are translated to recyclerview positions section by section:
        every section takes its header (if it has one) followed by its rows.
     */

    @Override
    public final int getItemViewType(int position) {
        // positions are counted by sections, by rows of elements in that section (including the header)
        Pair<Integer, Integer> sectionAndRow = sectionAndRowForPosition(position);

        int rowNum = sectionAndRow.second;

        // row -1 is the header of the section
        if (rowNum == -1) {
            return HEADER_ITEM;
        }

        return super.getItemViewType(position);
    }

    public final VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HEADER_ITEM) {
            return createHeaderViewHolder(parent);
        }
        return createItemViewHolder(parent);
    }

    public abstract VH createHeaderViewHolder(ViewGroup parent);
    public abstract VH createItemViewHolder(ViewGroup parent);

    public final void onBindViewHolder(VH holder, int position) {
        // convert position to section + row
        Pair<Integer, Integer> sectionAndRow = sectionAndRowForPosition(position);
        int section = sectionAndRow.first;
        int row = sectionAndRow.second;

        if (row == -1) {
            onBindHeaderViewHolderForSection(holder, section);
        } else {
            onBindItemViewHolderForSectionAndRow(holder, section, row);
        }
    }

    public abstract void onBindHeaderViewHolderForSection(VH holder, int section);
    public abstract void onBindItemViewHolderForSectionAndRow(VH holder, int section, int row);

    public final int getItemCount() {
        int totalItems = 0;

        // iterate through all the sections and get number of items in section + 1 for header
        for (int i = 0; i < numberOfSections(); i++) {
            int rowsInSection = numberOfRowsInSection(i);
            // A section without a header adds only its rows.
            totalItems += rowsInSection + (sectionHasHeader(i) ? 1 : 0);
        }

        return totalItems;
    }
    public abstract int numberOfRowsInSection(int section);
    public abstract int numberOfSections();
    public abstract boolean sectionHasHeader(int section);

    public final boolean isStickyHeader(int position) {
        return getItemViewType(position) == HEADER_ITEM;
    }
    /* Notify methods that take a section and row and translate them to adapter positions.
     */
    // item specific
    public void notifyItemInsertedInTable(int section, int row) {
        notifyItemInserted(positionForSectionAndRow(section, row));
    }

    public void notifyItemChangedInTable(int section, int row) {
        notifyItemChanged(positionForSectionAndRow(section, row));
    }

    public void notifyItemRemovedFromTable(int section, int row) {
        notifyItemRemoved(positionForSectionAndRow(section, row));
    }

    // section specific
    public void notifySectionInsertedInTable(int section) {
        // The range starts at the section's header, if it has one, and covers the header and all
        // rows. The data must already include the new section.
        notifyItemRangeInserted(
                positionForSectionAndRow(section, 0) - numberOfHeadersInSection(section),
                numberOfRowsInSection(section) + numberOfHeadersInSection(section)
        );
    }

    public void notifySectionChangedInTable(int section) {
        notifyDataSetChanged();
    }

    public void notifySectionRemovedInTable(int section) {
        notifyDataSetChanged();
    }

    /**
     * position must be below getItemCount(). With two sections, each a header and 3 rows: position
     * 0 gives (0, -1), 2 gives (0, 1) and 4 gives (1, -1).
     */
    private Pair<Integer, Integer> sectionAndRowForPosition(int position) {
        int currentPosition = position;
        int secNum = 0;

        currentPosition -= numberOfHeadersInSection(0); // subtract off the stuff at the front
        int itemsInSection = numberOfRowsInSection(0);         // number of items

        /* Convert the position into a pair of (section, row).
         * A header ends up as row -1 of its section.
         */
        while (!(currentPosition < itemsInSection)) {
            secNum += 1;

            currentPosition -= itemsInSection;
            currentPosition -= numberOfHeadersInSection(secNum); // skip the header of the next section
            itemsInSection = numberOfRowsInSection(secNum);
        }
        return new Pair<>(secNum, currentPosition);
    }

    // adds up the rows and headers of all previous sections, plus the header of this one
    public int positionForSectionAndRow(int section, int row) {
        int pos = 0;
        for (int r=0; r < section; r++) {
            pos += numberOfRowsInSection(r);
            pos += numberOfHeadersInSection(r);
        }

        // The inverse of sectionAndRowForPosition, where row -1 gives the header's position. In
        // the example above, (1, 0) gives 4 + 0 + 1 = 5.
        return pos + (row + numberOfHeadersInSection(section));
    }

    private int numberOfHeadersInSection(int section) {
        return (sectionHasHeader(section)) ? 1 : 0;
    }
}
