/*
 * Hosts an inflated layout holding a SwipeRefreshLayout, a progress view, a bottom "more" progress
 * view, an optional empty view and the list, which a subclass finds in initListView. Each
 * constructor reads the attributes first and then inflates. A data set observer on the adapter
 * resets the progress views, the refresh state and the empty view whenever the data changes.
 * Scroll events are forwarded to an extra listener. Near the end of the list they trigger one
 * RefreshLoadListener call, and the next call waits until data arrives or hideMoreProgress runs.
 */
package com.obsavel.videoeditor.util.superlistviewandgridview;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import app.resources.drawable.StyleableAttrs;
import com.xcamera.bvideo.cam.R;

/**
 * A list or grid (found as android.R.id.list in the inflated view layout) inside a
 * SwipeRefreshLayout, with a progress view, a "more" progress view at the bottom and an optional
 * empty view. Scrolling near the end asks the RefreshLoadListener for more.
 */
public abstract class ListRefreshController extends FrameLayout implements AbsListView.OnScrollListener {

    /**
     * Set by the subclass in initListView.
     */
    protected AbsListView listView;
    protected int progressLayoutId;
    protected boolean clipToPadding;
    protected int selector;
    protected int paddingAll;
    protected int paddingLeft;
    protected int paddingTop;
    protected int paddingRight;
    protected int paddingBottom;
    protected int scrollBarStyle;
    protected int emptyLayoutId;
    protected boolean refreshEnabled;

    protected SwipeRefreshLayout swipeLayout;
    protected View progressView;
    protected View moreProgressView;
    protected View emptyView;

    private ListAdapter adapter;
    private DataSetObserver adapterObserver;
    private RefreshLoadListener loadListener;
    private int itemsLeftToLoadMore = 10;
    private boolean loadingMore;
    private AbsListView.OnScrollListener scrollListener;

    public ListRefreshController(Context context) {
        super(context);
        // initAttributes runs first because initView depends on the layout ids it fills. An
        // override runs before the subclass's own field initializers, so fields set there must not
        // have initializers.
        initAttributes(null);
        initView();
    }

    public ListRefreshController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
        initView();
    }

    public ListRefreshController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
        initView();
    }

    public abstract AbsListView getList();

    protected abstract void initListView(View rootView);

    protected void initAttributes(AttributeSet attrs) {
        // These indices point into the styleable array; indices 1 and 2 are read by
        // SuperListviewBase.
        TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableAttrs.superlistview);
        try {
            clipToPadding = a.getBoolean(0, false);
            emptyLayoutId = a.getResourceId(3, 0);
            paddingAll = (int) a.getDimension(5, -1.0f);
            paddingBottom = (int) a.getDimension(6, 0.0f);
            paddingLeft = (int) a.getDimension(7, 0.0f);
            paddingRight = (int) a.getDimension(8, 0.0f);
            paddingTop = (int) a.getDimension(9, 0.0f);
            // Defaults to true and only takes effect when setRefreshListener enables the swipe
            // layout.
            refreshEnabled = a.getBoolean(10, true);
            scrollBarStyle = a.getInt(11, -1);
            selector = a.getResourceId(12, 0);
        } finally {
            a.recycle();
        }
    }

    private void initView() {
        // Nothing is inflated in the layout editor or while progressLayoutId is 0. initAttributes
        // here never sets it, so a subclass's initAttributes must; otherwise the view fields stay
        // null.
        if (isInEditMode() || progressLayoutId == 0) {
            return;
        }
        View root = LayoutInflater.from(getContext()).inflate(progressLayoutId, this);
        swipeLayout = (SwipeRefreshLayout) root.findViewById(R.id.superlv_ptr_layout);
        // Pull to refresh stays off until setRefreshListener is called.
        swipeLayout.setEnabled(false);
        progressView = root.findViewById(R.id.superlv_progress);
        View more = root.findViewById(R.id.superlv_more_progress);
        moreProgressView = more;
        ViewStub emptyStub = (ViewStub) root.findViewById(R.id.superlv_empty);
        // The stub is inflated only when an empty layout is configured, and it stays hidden until
        // updateEmptyView sees an empty adapter.
        if (emptyLayoutId != 0) {
            emptyStub.setLayoutResource(emptyLayoutId);
            emptyView = emptyStub.inflate();
            emptyView.setVisibility(View.GONE);
        }
        initListView(root);
    }

    public void setAdapter(ListAdapter adapter) {
        // The previous adapter is detached first, so its changes no longer reach this controller.
        if (this.adapter != null && adapterObserver != null) {
            this.adapter.unregisterDataSetObserver(adapterObserver);
        }
        this.adapter = adapter;
        hideProgress();
        // Every data change ends a load: loadingMore is cleared so onScroll can ask again, both
        // progress views hide and the refresh spinner stops.
        adapterObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                loadingMore = false;
                hideProgress();
                hideMoreProgress();
                if (swipeLayout != null) {
                    swipeLayout.setRefreshing(false);
                }
                updateEmptyView();
            }
        };
        // The adapter must not be null here.
        adapter.registerDataSetObserver(adapterObserver);
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (emptyView != null && adapter != null) {
            emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public SwipeRefreshLayout getSwipeToRefresh() {
        return swipeLayout;
    }

    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        swipeLayout.setEnabled(refreshEnabled);
        swipeLayout.setOnRefreshListener(listener);
    }

    public void setRefreshingColor(int... colors) {
        swipeLayout.setColorSchemeColors(colors);
    }

    public void setupMoreListener(RefreshLoadListener listener, int max) {
        loadListener = listener;
        // max is how many items may remain below the visible ones before onLoadMore fires.
        itemsLeftToLoadMore = max;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        // Kept and called first from onScrollStateChanged and onScroll, so callers see the list's
        // scroll events through this controller.
        scrollListener = listener;
    }

    public void hideProgress() {
        progressView.setVisibility(View.GONE);
    }

    public void showMoreProgress() {
        moreProgressView.setVisibility(View.VISIBLE);
    }

    public void hideMoreProgress() {
        // Clearing the flag lets the next scroll near the end ask for more again.
        loadingMore = false;
        moreProgressView.setVisibility(View.GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // Near the end (at most itemsLeftToLoadMore items below the visible ones) the listener is
        // asked once; hideMoreProgress or new data lets it be asked again.
        if (loadListener != null && !loadingMore && adapter != null
                && totalItemCount - firstVisibleItem - visibleItemCount <= itemsLeftToLoadMore) {
            // Example: with 50 items, the first visible at 35 and 6 visible, 9 items remain below;
            // with the default threshold of 10, a load starts.
            loadingMore = true;
            // Passes the adapter's own count rather than totalItemCount, then the threshold, then
            // the position after the last visible item (41 in the example). This method does not
            // show the more progress view.
            loadListener.onLoadMore(adapter.getCount(), itemsLeftToLoadMore, firstVisibleItem + visibleItemCount);
        }
    }
}
