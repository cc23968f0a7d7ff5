package com.sollador.noffs2.widget.stickylistheader;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * StickyListHeadersListView does not support all adapter types. In order to be
 * compatible with StickyListHeadersListView, your adapter must implement
 * StickyListHeadersAdapter.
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
