/*
 * Wraps the grid's adapter so that each added header view fills one full row ahead of the
 * adapter's items. The header list is shared by reference with the wrapping adapter, so the grid
 * and the adapter see the same headers. The wrapper maps each position either to a header row or
 * to the wrapped adapter, by subtracting numColumns times the header count. A header's container
 * measures to the grid's full content width from the first column, and the other cells of that row
 * hold invisible placeholders. Headers must be added before setAdapter, because the wrapper is
 * only installed when some headers already exist.
 */
package com.obsavel.videoeditor.util.superlistviewandgridview;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

/**
 * A GridView with header rows: each header takes a whole row, so it fills numColumns adapter
 * positions (the view in the first, invisible placeholders in the others) ahead of the items.
 */
public class HeaderGridView extends GridView {

    /**
     * One header row: the caller's view, the full-width container the grid actually shows, the
     * value getItem returns for the row, and whether its cell can be enabled.
     */
    private static class FixedViewInfo {
        View view;
        ViewGroup viewContainer;
        Object data;
        boolean isSelectable;
    }

    /**
     * Passed by reference to the wrapper, so a header added later appears once
     * notifyDataSetChanged runs.
     */
    private final ArrayList<FixedViewInfo> headerViewInfos = new ArrayList<FixedViewInfo>();
    private int requestedColumns;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View v) {
        addHeaderView(v, null, true);
    }

    public void addHeaderView(View v, Object data, boolean isSelectable) {
        FixedViewInfo info = new FixedViewInfo();
        FrameLayout container = new FullWidthFixedViewLayout(getContext());
        container.addView(v);
        info.view = v;
        info.viewContainer = container;
        info.data = data;
        info.isSelectable = isSelectable;
        headerViewInfos.add(info);
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewGridAdapter) {
            ((HeaderViewGridAdapter) adapter).notifyDataSetChanged();
        }
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        // Any value that is not positive, such as auto-fit, counts as one column, so the wrapper's
        // row arithmetic gets a divisor of at least one.
        requestedColumns = numColumns > 0 ? numColumns : 1;
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewGridAdapter) {
            ((HeaderViewGridAdapter) adapter).setNumColumns(requestedColumns);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // With no headers the adapter goes in unwrapped, and a later addHeaderView has no wrapper
        // to notify until setAdapter is called again.
        if (headerViewInfos.size() > 0) {
            HeaderViewGridAdapter wrapper = new HeaderViewGridAdapter(headerViewInfos, adapter);
            wrapper.setNumColumns(requestedColumns);
            super.setAdapter(wrapper);
        } else {
            super.setAdapter(adapter);
        }
    }

    /** A header's container: as wide as the grid's content, whichever column it sits in. */
    private class FullWidthFixedViewLayout extends FrameLayout {
        FullWidthFixedViewLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Uses the grid's measured width minus its horizontal padding. Before the grid has
            // been measured this is not positive, and the given spec is kept.
            int targetWidth = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                    - HeaderGridView.this.getPaddingRight();
            if (targetWidth > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(targetWidth, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private static class HeaderViewGridAdapter implements WrapperListAdapter {
        private final DataSetObservable observable = new DataSetObservable();
        private final ListAdapter adapter;
        private final ArrayList<FixedViewInfo> headers;
        private int numColumns = 1;

        HeaderViewGridAdapter(ArrayList<FixedViewInfo> headers, ListAdapter adapter) {
            this.headers = headers;
            this.adapter = adapter;
        }

        void setNumColumns(int numColumns) {
            if (this.numColumns != numColumns) {
                this.numColumns = numColumns;
                notifyDataSetChanged();
            }
        }

        void notifyDataSetChanged() {
            observable.notifyChanged();
        }

        /**
         * Counts the positions taken by headers. Two headers on a three-column grid take positions
         * 0 to 5, and wrapped item 0 sits at position 6.
         */
        private int headerPositions() {
            return headers.size() * numColumns;
        }

        @Override
        public int getCount() {
            return headerPositions() + (adapter != null ? adapter.getCount() : 0);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            if (position < headerPositions()) {
                // Only the first cell of a header row can be enabled, and only if the header was
                // added as selectable. On three columns, position 3 maps to header 1, while
                // positions 4 and 5 are its placeholders.
                return position % numColumns == 0 && headers.get(position / numColumns).isSelectable;
            }
            return adapter != null && adapter.isEnabled(position - headerPositions());
        }

        @Override
        public Object getItem(int position) {
            if (position < headerPositions()) {
                // The header's data is returned only for the row's first cell; placeholders return
                // null.
                return position % numColumns == 0 ? headers.get(position / numColumns).data : null;
            }
            return adapter != null ? adapter.getItem(position - headerPositions()) : null;
        }

        @Override
        public long getItemId(int position) {
            if (position >= headerPositions() && adapter != null) {
                return adapter.getItemId(position - headerPositions());
            }
            // Header cells and placeholders have no id.
            return -1;
        }

        @Override
        public boolean hasStableIds() {
            return adapter != null && adapter.hasStableIds();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < headerPositions()) {
                ViewGroup header = headers.get(position / numColumns).viewContainer;
                // The first cell returns the full-width container itself.
                if (position % numColumns == 0) {
                    return header;
                }
                if (convertView == null) {
                    convertView = new View(parent.getContext());
                }
                // The other columns of a header row hold an invisible view as tall as the header.
                convertView.setVisibility(View.INVISIBLE);
                // Matches the header's current height so the row lines up; this is zero until the
                // header has been laid out.
                convertView.setMinimumHeight(header.getHeight());
                return convertView;
            }
            return adapter.getView(position - headerPositions(), convertView, parent);
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headerPositions()) {
                // Placeholders get the type one past the wrapped adapter's types, so they are
                // recycled only among themselves. Header containers use the header/footer type,
                // which AbsListView does not recycle.
                return position % numColumns == 0 ? AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER
                        : (adapter != null ? adapter.getViewTypeCount() : 1);
            }
            return adapter != null ? adapter.getItemViewType(position - headerPositions())
                    : AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
        }

        @Override
        public int getViewTypeCount() {
            // The wrapped adapter's types plus one for placeholders. With a wrapped adapter of
            // types 0 and 1, placeholders are type 2 and the count is 3.
            return adapter != null ? adapter.getViewTypeCount() + 1 : 2;
        }

        @Override
        public boolean isEmpty() {
            // Empty only when there are no headers and no wrapped items.
            return (adapter == null || adapter.isEmpty()) && headers.isEmpty();
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // The observer hears this wrapper's own changes (an added header, a new column count)
            // as well as the wrapped adapter's data changes.
            observable.registerObserver(observer);
            if (adapter != null) {
                adapter.registerDataSetObserver(observer);
            }
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            observable.unregisterObserver(observer);
            if (adapter != null) {
                adapter.unregisterDataSetObserver(observer);
            }
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }
    }
}
