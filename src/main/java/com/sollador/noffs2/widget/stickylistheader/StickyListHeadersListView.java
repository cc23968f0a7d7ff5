package com.sollador.noffs2.widget.stickylistheader;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * A ListView for a StickyListHeadersAdapter: each row where the adapter's header id changes shows
 * the adapter's header view above it, and the header of the section at the top of the list stays
 * drawn at the top while its section scrolls under it, pushed up by the next one.
 *
 * The adapters fill their header lists as their rows are drawn, so each row's view is asked
 * for before its header id. Any other adapter is shown as a plain ListView would.
 */
public class StickyListHeadersListView extends ListView {

    /**
     * Null when the adapter is not a StickyListHeadersAdapter; then no sticky header is drawn.
     */
    private StickyListHeadersAdapter stickyAdapter;

    /**
     * The header drawn at the top and the header id it was made for; dropped when the data
     * changes.
     */
    private View stickyHeader;

    /**
     * Only meaningful while stickyHeader is not null.
     */
    private long stickyHeaderId;

    /**
     * Registered only on the sticky adapter. Dropping the header makes the next draw rebuild it
     * from the changed data.
     */
    private final DataSetObserver dataSetObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            stickyHeader = null;
        }

        @Override
        public void onInvalidated() {
            stickyHeader = null;
        }

    };

    public StickyListHeadersListView(Context context) {
        super(context);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (stickyAdapter != null) {
            // The previous adapter's changes must no longer reach this list.
            stickyAdapter.unregisterDataSetObserver(dataSetObserver);
        }

        // A header made by the previous adapter is never reused for the new one.
        stickyHeader = null;

        if (adapter instanceof StickyListHeadersAdapter) {
            stickyAdapter = (StickyListHeadersAdapter) adapter;
            stickyAdapter.registerDataSetObserver(dataSetObserver);
            // The list sees only the wrapper, but header ids and header views are still asked of
            // the sticky adapter directly.
            super.setAdapter(new HeaderAdapter(stickyAdapter));
        } else {
            stickyAdapter = null;
            super.setAdapter(adapter);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The rows are drawn first, so the sticky header covers them.
        super.dispatchDraw(canvas);

        // With a plain adapter or an empty list there is nothing to stick.
        if (stickyAdapter == null || getChildCount() == 0) {
            return;
        }

        // The first visible row has been drawn, so the adapter knows its header id.
        int first = getFirstVisiblePosition();
        long headerId = stickyAdapter.getHeaderId(first);
        // The header is as wide as the rows inside the horizontal padding.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();

        // The header is rebuilt only when the top section changes, and the old view is offered
        // back for reuse.
        if (stickyHeader == null || stickyHeaderId != headerId) {
            stickyHeader = stickyAdapter.getHeaderView(first, stickyHeader, this);
            stickyHeaderId = headerId;
            // The width is exact and the height is whatever the header asks for. The header is
            // measured and laid out here because it is never a child of the list.
            stickyHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            stickyHeader.layout(0, 0, width, stickyHeader.getMeasuredHeight());
        }

        // The next section's header pushes this one up as it reaches the top.
        int headerHeight = stickyHeader.getHeight();
        int offset = 0;
        // The loop starts at 1 because the first visible row belongs to the header's own section.
        for (int i = 1; i < getChildCount(); i++) {
            if (stickyAdapter.getHeaderId(first + i) != headerId) {
                // The offset goes negative only when the next section's first row is closer to the
                // top than the header is tall, and it is never positive. For example, a 48px
                // header with the next row top 30px below the padding gives an offset of -18, so
                // the lower 30px of the header show.
                offset = Math.min(0, getChildAt(i).getTop() - getPaddingTop() - headerHeight);
                break;
            }
        }

        // Save and restore keep the translate and clip from reaching anything drawn later.
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
        // The clip keeps the header's drawing from spilling onto the rows below.
        canvas.clipRect(0, 0, width, headerHeight);
        stickyHeader.draw(canvas);
        canvas.restore();
    }

    /**
     * A row of the list: the header view where a section starts, then the adapter's row view.
     */
    private static class SectionRow extends LinearLayout {

        /**
         * Kept so the next getView can offer it back to the adapter. It is null when the row had
         * no header.
         */
        private View header;

        /**
         * Kept so the next getView can offer it back to the adapter as its convertView.
         */
        private View item;

        SectionRow(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }

        void setViews(View header, View item) {
            // The old children are removed before the new ones are added, so a reused header or
            // item is never added twice.
            removeAllViews();
            this.header = header;
            this.item = item;

            // Only the first row of a section carries a header.
            if (header != null) {
                addView(header);
            }

            addView(item);
        }
    }

    /**
     * Passes everything on to the sticky adapter, putting each row in a SectionRow with its
     * header where the header id changes.
     */
    private static class HeaderAdapter implements WrapperListAdapter {

        private final StickyListHeadersAdapter adapter;

        HeaderAdapter(StickyListHeadersAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only a SectionRow can be reused; any other recycled view is left and a new row is
            // made.
            SectionRow row = convertView instanceof SectionRow ? (SectionRow) convertView
                    : new SectionRow(parent.getContext());

            // The row first: the adapter records its header id while making it.
            View item = adapter.getView(position, row.item, parent);
            View header = null;

            // Position 0 always starts a section. After that, a header shows where the id differs
            // from the row above.
            if (position == 0 || adapter.getHeaderId(position) != adapter.getHeaderId(position - 1)) {
                // The row's previous header is offered for reuse; it is null if that row had none.
                header = adapter.getHeaderView(position, row.header, parent);
            }

            row.setViews(header, item);
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go straight to the sticky adapter, so the list and the sticky header hear
            // the same changes.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
