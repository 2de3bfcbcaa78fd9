/*
 * Wraps a plain ListAdapter so that each row of a SwipeMenuListView gets a swipe menu beside its
 * content. Data, counts, ids, view types and observers all pass straight through to the wrapped
 * adapter. getView places the wrapped row inside a SwipeMenuLayout together with a SwipeMenuView
 * built from a SwipeMenu. onCreateMenu and onMenuViewBound are empty hooks for subclasses to fill
 * and bind the menu. Menu clicks come back through onSwipeItemClick and go on to the list's menu
 * item listener with the row position.
 */
package com.qq.reader.common.widget.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

public class SwipeMenuAdapter implements WrapperListAdapter, SwipeMenuView.OnSwipeItemClickListener {

    private Context context;

    private ListAdapter wrappedAdapter;

    private SwipeMenuListView.OnMenuItemClickListener onMenuItemClickListener;

    public SwipeMenuAdapter(Context context, ListAdapter adapter) {
        this.context = context;
        this.wrappedAdapter = adapter;
    }

    public void setOnMenuItemClickListener(SwipeMenuListView.OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    /**
     * Runs only when a row is first created, after the view type is set and before the menu view
     * is built from the items, so items must be added here to appear.
     */
    public void onCreateMenu(SwipeMenu menu) {
    }


    /**
     * Runs on every getView call, for new and for recycled rows, with the row's current position.
     */
    public void onMenuViewBound(SwipeMenuView menuView, int position) {
    }

    @Override
    public void onSwipeItemClick(SwipeMenuView view, SwipeMenu menu, int index) {
        if (onMenuItemClickListener != null) {
            onMenuItemClickListener.onMenuItemClick(view.getPosition(), menu, index);
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        return wrappedAdapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return wrappedAdapter.isEnabled(position);
    }

    @Override
    public int getCount() {
        return wrappedAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return wrappedAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return wrappedAdapter.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return wrappedAdapter.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SwipeMenuLayout layout = null;
        // A new row: the wrapped adapter creates the content view, and a fresh menu is built for
        // this row's view type.
        if (convertView == null) {
            View contentView = wrappedAdapter.getView(position, convertView, parent);
            SwipeMenu menu = new SwipeMenu(context);
            menu.setViewType(wrappedAdapter.getItemViewType(position));
            onCreateMenu(menu);
            // The parent must be a SwipeMenuListView; any other parent fails this cast.
            SwipeMenuListView listView = (SwipeMenuListView) parent;
            SwipeMenuView menuView = new SwipeMenuView(menu, listView);
            menuView.setOnSwipeItemClickListener(this);
            SwipeMenuLayout mLayout = new SwipeMenuLayout(contentView, menuView, listView.getCloseInterpolator(),
                    listView.getOpenInterpolator());
            mLayout.setPosition(position);
            layout = mLayout;
        } else {
            // convertView must be a layout this adapter built; ListView recycles per view type, so
            // it already carries a menu for this type.
            layout = (SwipeMenuLayout) convertView;
            // Closing first keeps a menu left open at an earlier position from showing on the
            // reused row.
            layout.closeMenu();
            layout.setPosition(position);
            // The return value is ignored, so the wrapped adapter must rebind the content view it
            // is given rather than return a new one.
            wrappedAdapter.getView(position, layout.getContentView(), parent);
        }
        onMenuViewBound(layout.getMenuView(), position);
        return layout;
    }

    @Override
    public int getViewTypeCount() {
        return wrappedAdapter.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return wrappedAdapter.isEmpty();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers go to the wrapped adapter, so its own change notifications reach the list
        // directly.
        wrappedAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        wrappedAdapter.unregisterDataSetObserver(observer);
    }


    @Override
    public ListAdapter getWrappedAdapter() {
        return wrappedAdapter;
    }


    @Override
    public boolean hasStableIds() {
        return wrappedAdapter.hasStableIds();
    }

}
