/*
 * Lays out one child view per menu item, in list order, when it is constructed, and listens for
 * clicks on each. A child's view id is its index in the menu's items, and a click passes that
 * index to the item click listener, but only while the enclosing layout reports the menu as open.
 * The layout must be supplied with setLayout before any click while a listener is set. The row
 * position is kept here for the adapter to read.
 */
package com.qq.reader.common.widget.swipelistview;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookImageView;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.qq.reader.statistics.hook.view.HookTextView;

public class SwipeMenuView extends HookLinearLayout implements View.OnClickListener {

    private SwipeMenuListView listView;

    private SwipeMenu menu;

    private OnSwipeItemClickListener onItemClickListener;

    private SwipeMenuLayout layout;

    private int position;

    public SwipeMenuView(SwipeMenu menu, SwipeMenuListView listView) {
        super(menu.getContext());
        this.listView = listView;
        this.menu = menu;
        // Ids start at 0 and count up, so each child's id equals its item index, which onClick
        // passes on.
        int id = 0;
        for (SwipeMenuItem item : menu.getItems()) {
            addItemView(item, id++);
        }
    }

    private void addItemView(SwipeMenuItem item, int id) {
        if (item.getLayoutResId() > 0) {
            // Inflated with no parent, so the width and height set on the layout's root are
            // replaced by the item width and full height.
            View v = LayoutInflater.from(getContext()).inflate(item.getLayoutResId(), null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
            v.setLayoutParams(params);
            v.setId(id);
            v.setOnClickListener(this);
            addView(v);
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
            // The built button is a vertical container centred on its content, holding the icon
            // above the title over the item's background.
            LinearLayout parent = new HookLinearLayout(getContext());
            parent.setId(id);
            parent.setGravity(Gravity.CENTER);
            parent.setOrientation(LinearLayout.VERTICAL);
            parent.setLayoutParams(params);
            parent.setBackgroundDrawable(item.getBackground());
            parent.setOnClickListener(this);
            addView(parent);
            // Icon and title are each optional; an item with neither gives an empty, clickable
            // container.
            if (item.getIcon() != null) {
                parent.addView(createIconView(item));
            }
            if (!TextUtils.isEmpty(item.getTitle())) {
                parent.addView(createTextView(item));
            }
        }
    }


    private ImageView createIconView(SwipeMenuItem item) {
        ImageView iv = new HookImageView(getContext());
        iv.setImageDrawable(item.getIcon());
        // Every button gives its icon and title these same ids, so either can be found within a
        // given button with findViewById.
        iv.setId(2749);
        return iv;
    }

    private TextView createTextView(SwipeMenuItem item) {
        TextView tv = new HookTextView(getContext());
        tv.setText(item.getTitle());
        tv.setGravity(Gravity.CENTER);
        // The size is given in scaled pixels, as with the one-argument TextView setter.
        tv.setTextSize(item.getTextSize());
        tv.setTextColor(item.getTextColor());
        tv.setId(2748);
        return tv;
    }

    public OnSwipeItemClickListener getOnSwipeItemClickListener() {
        return onItemClickListener;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public void onClick(View v) {
        // Clicks while the menu is not open are not passed to the listener.
        if (onItemClickListener != null && layout.isOpen()) {
            onItemClickListener.onSwipeItemClick(this, menu, v.getId());
        }
        // The click is reported to the tracking agent even when no listener is set or the menu is
        // closed.
        EventTrackAgent.onClick(v);
    }

    public void setLayout(SwipeMenuLayout mLayout) {
        this.layout = mLayout;
    }

    public void setOnSwipeItemClickListener(OnSwipeItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Set from outside; the adapter reads it through getPosition when a menu button is clicked.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    public static interface OnSwipeItemClickListener {
        void onSwipeItemClick(SwipeMenuView view, SwipeMenu menu, int index);
    }

}
