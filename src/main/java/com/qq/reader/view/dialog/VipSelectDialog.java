/*
 * Shows a dropdown popup of text items styled with the VIP row layout and reports which position
 * was tapped. Items are added through `addItem` into a list the adapter reads. Their selected
 * flags are set only there and never changed by taps. Tapping a row reports its position to the
 * menu listener when one is set, then cancels the popup. `show` applies the night-mode mask, and
 * `onDismiss` releases it.
 */
package com.qq.reader.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class VipSelectDialog extends BaseDialog {
    /**
     * Application context, used for inflating rows and for the mask calls.
     */
    private Context context;
    private OnContextMenuListener contextMenuListener;

    View popupView;
    /**
     * Row text size in pixels. It stays 0 here, which keeps the layout's own size.
     */
    private int textSize = 0;

    /**
     * `Width` goes to `initDialog`, while `width` sets the popup view's width. `offset` is added
     * to the window's y position.
     */
    public VipSelectDialog(Activity ctx, int Width, int width, int offset) {
        context = ctx.getApplicationContext();
        initDialog(ctx, null, R.layout.top_bar_popup_menu, Width, true);
        dialog.getWindow().getAttributes().y += offset;
        popupView = dialog.findViewById(R.id.readpage_topbar_popup);
        popupView.getLayoutParams().width = width;
        ListView popmenu = (ListView) dialog.findViewById(R.id.menulist);
        popmenu.setAdapter(new ContextMenuAdapter());
        dialog.setCanceledOnTouchOutside(true);
        setEnableNightMask(false);
    }

    public void addItem(String text, boolean selected) {
        items.add(new InfoItem(text, selected));
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        // Releases the same mask drawable that `show` applied.
        NightModeUtil.releaseDialogMask(context, dialog, R.drawable.bookstack_bg_rank_dialog);
    }

    class InfoItem {
        public String text;
        public boolean selected;

        InfoItem(String text, boolean selected) {
            this.text = text;
            this.selected = selected;
        }
    }

    /**
     * Read by the adapter. Field initializers run before the constructor body, so the list exists
     * when the adapter is attached.
     */
    private ArrayList<InfoItem> items = new ArrayList<>();

    @Override
    public void show() {
        // The mask is applied before showing, so it is in place when the popup appears.
        NightModeUtil.applyDialogMask(context, dialog, R.drawable.bookstack_bg_rank_dialog, popupView);
        super.show();
        dialog.show();
    }

    public class ContextMenuAdapter extends BaseAdapter {

        @Override
        public InfoItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Every row uses the VIP layout. A recycled `convertView` is reused as is and only
                // rebound.
                convertView = LayoutInflater.from(context).inflate(R.layout.vip_tab_first_pop_item_layout, parent, false);
            }
            TextView tv = (TextView) ViewHolder.findCachedView(convertView, R.id.tv_comprehensive);
            InfoItem item = getItem(position);
            tv.setSelected(item.selected);
            tv.setText(item.text);
            if (textSize > 0) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
            // The listener is re-set on every bind so it captures the row's current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener gets the row position as the menu id. The popup is cancelled
                    // whether or not a listener is set.
                    if (contextMenuListener != null) {
                        contextMenuListener.onMenuItemClick((int) getItemId(position));
                    }
                    VipSelectDialog.this.cancel();
                    EventTrackAgent.onClick(v);
                }
            });
            return convertView;
        }
    }

}
