package com.sollador.noffs2.widget.stickylistheader;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * StickyListHeaderView does not support all adapter types. In order to be
 * compatible with StickyListHeaderView, you adapter must implement
 * StickyListHeaderAdapter.
 * 
 */
public interface StickyListHeadersAdapter extends ListAdapter {

    /**
     * @param position position of the item for which the row Id is needed
     * @return the header ID of the item at the given position
     */
    long getHeaderId(int position);

    /**
     * 
     * @param position position of the item for which the header view is needed
     * @param convertView the old view to reuse, if possible.
     * @param parent the parent that this view will eventually be attached to
     * @return a View corresponding to the data at the specified position.
     */
    View getHeaderView(int position, View convertView, ViewGroup parent);
}
