/*
 * Builds a list dialog from three parallel lists of item texts, ids and bundles. Every position
 * refers to the same item in all three. MenuAdapter reads them by position and puts each row's
 * bundle in its tag. The item click passes the adapter's id and that tag to the listener and then
 * cancels the dialog. The constructor builds the list and adapter before returning, so items can
 * be added right away. Each add or clear refreshes the list, and the paired method names call the
 * same code.
 */
package com.qq.reader.view.linearmenu;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qq.reader.view.BaseDialog;
import com.xx.reader.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog menu of text items in a list, each with an id and an optional bundle. A tap hands the
 * id and bundle to the OnLinearMenuListener and closes the menu.
 */
public class LinearBaseMenu extends BaseDialog {

    public interface OnLinearMenuListener {
        boolean onMenuItemClick(int menuId, Bundle bundle);
    }

    protected Context context;
    protected ListView listView;
    protected TextView titleView;
    protected MenuAdapter menuAdapter;
    protected OnLinearMenuListener menuListener;
    /**
     * itemTexts, itemIds and itemBundles stay equal in length because addItem and clearItems
     * change all three together.
     */
    protected final List<String> itemTexts = new ArrayList<>();
    protected final List<Integer> itemIds = new ArrayList<>();
    protected final List<Bundle> itemBundles = new ArrayList<>();

    public LinearBaseMenu(Activity activity) {
        this(activity, 0);
    }

    /** type as BaseDialog: 0 centred, 1 at the bottom. */
    protected LinearBaseMenu(Activity activity, int type) {
        // context must be set before initAdapter, which hands it to MenuAdapter for inflating
        // rows.
        context = activity;
        // initDialog creates the dialog, so the views can only be looked up after it.
        initDialog(activity, null, R.layout.linear_base_menu, type, true);
        listView = (ListView) dialog.findViewById(R.id.linear_menu_list);
        titleView = (TextView) dialog.findViewById(R.id.linear_menu_title);
        // Runs last because it needs listView.
        initAdapter();
    }

    public class MenuAdapter extends BaseAdapter {
        protected final Context context;

        public MenuAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Count comes from the texts; the other two lists always have the same size.
            return itemTexts.size();
        }

        @Override
        public Object getItem(int position) {
            return itemTexts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The int id widens to long; ListView passes it as the click handler's id.
            return itemIds.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is; the row layout's root must be a TextView for the
            // cast below.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.linear_base_menu_item, null);
            }
            ((TextView) convertView).setText(itemTexts.get(position));
            // Set on every bind, because a recycled row still carries the bundle of the item it
            // showed before.
            convertView.setTag(itemBundles.get(position));
            return convertView;
        }
    }

    public void initAdapter() {
        menuAdapter = new MenuAdapter(context);
        listView.setAdapter(menuAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // An item added with a negative id only closes the menu; for example, addItem(-1,
            // text, null) never reaches the listener.
            if (id >= 0 && menuListener != null) {
                menuListener.onMenuItemClick((int) id, (Bundle) view.getTag());
            }
            // The menu closes on every tap, with or without a listener.
            cancel();
        });
    }

    public void addItem(int id, String text, Bundle bundle) {
        itemIds.add(id);
        itemTexts.add(text);
        itemBundles.add(bundle);
        // The adapter is refreshed only after all three lists have grown, so it never sees them at
        // different lengths.
        menuAdapter.notifyDataSetChanged();
    }

    public void addMenuItem(int id, String text, Bundle bundle) {
        addItem(id, text, bundle);
    }

    public void clearItems() {
        itemIds.clear();
        itemTexts.clear();
        itemBundles.clear();
        menuAdapter.notifyDataSetChanged();
    }

    public void clearMenuItems() {
        clearItems();
    }

    /** Text of the item with this id, or "" if there is none. */
    public String getItemText(int id) {
        // The int is boxed and matched with equals; with duplicate ids the first item added wins.
        int index = itemIds.indexOf(id);
        return index >= 0 ? itemTexts.get(index) : "";
    }

    public String getMenuItemText(int id) {
        return getItemText(id);
    }

    public void setMenuTitle(int resId) {
        // Each call sets the text and makes the title view visible.
        titleView.setText(resId);
        titleView.setVisibility(View.VISIBLE);
    }

    /**
     * This method and the two below set the same single listener; the last call wins.
     */
    public void setOnLinearMenuListener(OnLinearMenuListener listener) {
        menuListener = listener;
    }

    public void setMenuListener(OnLinearMenuListener listener) {
        menuListener = listener;
    }

    public void setOnMenuListener(OnLinearMenuListener listener) {
        menuListener = listener;
    }
}
