/*
 * Shows a popup list of text rows in which one row is marked selected, and tapping a row makes it
 * the only selected one, reports it and cancels the dialog. The constructor builds the dialog
 * through initDialog, moves its window down by slideHeight and sets the top bar's width. Rows come
 * from the items list, which addItem fills and the adapter reads directly. show applies the
 * night-mode mask before the dialog appears, and onDismiss releases it.
 */
package com.xx.reader.category.widget;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qq.reader.common.utils.NightModeUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.BaseDialog;
import com.qq.reader.view.event.OnContextMenuListener;
import com.xx.reader.R;

import java.util.ArrayList;

/**
 * 分类切换框
 */
public class MenuSelectDialog extends BaseDialog
{
    private OnContextMenuListener contextMenuListener;
    private IClickView itemClickListener;
    private Context context;
    /**
     * Zero or below keeps the row layout's own text size; only a positive value is applied, and it
     * is read as pixels.
     */
    private int textSize = 0;
    /**
     * Shared backing list for the adapter: list order is row order, and a row's position doubles
     * as its id.
     */
    private ArrayList<InfoItem> items = new ArrayList<>();
    View topBarView;

    public class InfoItem {
        public String text;
        public boolean selected;
        InfoItem(String text, boolean selected) {
            this.text = text;
            this.selected = selected;
        }
    }

    /**
     * Receives the tapped row view and its item; it is called only after the context-menu
     * listener, and only when that listener is set.
     */
    public interface IClickView {
        void onItemClick(View v, InfoItem info);
    }

    public MenuSelectDialog(Activity activity, int xOffset, int windowWidth, int slideHeight)
    {
        // Rows are inflated and the night-mask calls are made with the application context rather
        // than the activity.
        this.context = activity.getApplicationContext();
        initDialog(activity, null, R.layout.popup_menu_category, xOffset, true);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams l = window.getAttributes();
        // Adds slideHeight to whatever y offset initDialog set on the window's attributes.
        l.y += slideHeight;

        topBarView = dialog.findViewById(R.id.readpage_topbar_popup);
        ViewGroup.LayoutParams params = topBarView.getLayoutParams();
        // 直接指定弹框的宽度
        params.width = windowWidth;

        ListView listView = dialog.findViewById(R.id.menulist);
        listView.setAdapter(new ContextMenuAdapter());
        dialog.setCanceledOnTouchOutside(true);

        setEnableNightMask(false);
    }

    public class ContextMenuAdapter extends BaseAdapter
    {
        /**
         * Leaves exactly one item selected, the one at pos; for example, pos 2 of 4 items sets
         * only index 2 true, and a pos outside the list clears them all.
         */
        private void selectItem(int pos) {
            for (int i = 0; i < this.getCount(); i++) {
                InfoItem item = this.getItem(i);
                item.selected = i == pos;
            }
        }

        /**
         * Selection and both callbacks run only when contextMenuListener is set, but the dialog is
         * cancelled and the click tracked either way.
         */
        private void handleItemClick(int pos, final View v) {
            if (contextMenuListener != null) {
                selectItem(pos);
                int id = (int)this.getItemId(pos);
                contextMenuListener.onMenuItemClick(id);
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, getItem(pos));
                }
            }
            cancel();
            EventTrackAgent.onClick(v);
        }

        @Override
        public InfoItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, so the context-menu listener receives the row index.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.menu_tab_pop_item_layout, parent, false);
            }

            TextView tv = (TextView) ViewHolder.findCachedView(convertView, R.id.tv_comprehensive);
            InfoItem item = getItem(position);
            // The selected flag drives the row's selected-state styling.
            tv.setSelected(item.selected);
            tv.setText(item.text);
            if (textSize > 0) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
            // The click listener is re-bound on every bind because a recycled row would otherwise
            // still report its old position.
            convertView.setOnClickListener((v) -> handleItemClick(position, v));
            return convertView;
        }
    }

    public void addItem(String text, boolean selected) {
        this.items.add(new InfoItem(text, selected));
    }

    public void setContextMenuListener(OnContextMenuListener l)
    {
        contextMenuListener = l;
    }

    @Override
    public void onDismiss()
    {
        super.onDismiss();
        // Releases the mask that show applied with the same drawable.
        NightModeUtil.releaseDialogMask(context, dialog, R.drawable.common_gray0_radius4);
    }

    /**
     * 显示前先处理夜间模式遮罩
     */
    @Override
    public void show()
    {
        // The mask must be in place before the dialog becomes visible.
        NightModeUtil.applyDialogMask(context, dialog, R.drawable.common_gray0_radius4, topBarView);
        super.show();
        dialog.show();
    }
}
