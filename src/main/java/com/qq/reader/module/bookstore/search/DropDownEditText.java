/*
 * Keeps one adapter registered with a data-set observer, and each change decides again whether the
 * ListPopupWindow anchored to the box shows. The popup is created lazily on its first show.
 * setAdapter and setOnItemClickListener store their values, so a popup created later takes them
 * and one that exists is updated at once. Detaching from the window hides the list.
 */
package com.qq.reader.module.bookstore.search;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;

/**
 * A search box with a drop-down list of suggestions under it: the list shows the adapter's rows
 * while the box has focus and the adapter has rows, and hides when it has none.
 */
public class DropDownEditText extends EditText {

    /** An adapter whose rows have a text (the suggestion a row stands for). */
    public interface ItemContentProvider {
        CharSequence getItemContent(int position);
    }

    /** An adapter that is told of the list view its rows are shown in. */
    public interface ListViewOwnerProvider {
        void onListViewAttached(ListView listView);
    }

    private ListPopupWindow dropDown;
    private ListAdapter adapter;
    private AdapterView.OnItemClickListener itemClickListener;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // The list shows only with at least one row and focus; an emptied adapter or a box
            // without focus hides it.
            if (adapter != null && adapter.getCount() > 0 && hasFocus()) {
                showDropDownList();
            } else {
                hideDropDownList();
            }
        }

        @Override
        public void onInvalidated() {
            hideDropDownList();
        }
    };

    public DropDownEditText(Context context) {
        super(context);
    }

    public DropDownEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DropDownEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public <T extends ListAdapter> void setAdapter(T adapter) {
        // Unregistering the old adapter stops its later changes from opening or closing this box's
        // list.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        if (dropDown != null) {
            dropDown.setAdapter(adapter);
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
        if (dropDown != null) {
            dropDown.setOnItemClickListener(listener);
        }
    }

    public void showDropDownList() {
        // Without a window token the box is not attached, so there is nothing to anchor the popup
        // to and the call does nothing.
        if (getWindowToken() == null) {
            return;
        }
        if (dropDown == null) {
            dropDown = new ListPopupWindow(getContext());
            dropDown.setAnchorView(this);
            // INPUT_METHOD_NEEDED keeps the soft keyboard usable while the suggestions show.
            dropDown.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NEEDED);
            dropDown.setAdapter(adapter);
            dropDown.setOnItemClickListener(itemClickListener);
        }
        dropDown.show();
        // The popup's list view exists only after show(), hence the order of these steps and the
        // null check.
        if (adapter instanceof ListViewOwnerProvider && dropDown.getListView() != null) {
            ((ListViewOwnerProvider) adapter).onListViewAttached(dropDown.getListView());
        }
    }

    public void hideDropDownList() {
        if (dropDown != null && dropDown.isShowing()) {
            dropDown.dismiss();
        }
    }

    public boolean isDropDownListShowing() {
        return dropDown != null && dropDown.isShowing();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Hiding before super's detach keeps the popup from outliving its anchor.
        hideDropDownList();
        super.onDetachedFromWindow();
    }
}
