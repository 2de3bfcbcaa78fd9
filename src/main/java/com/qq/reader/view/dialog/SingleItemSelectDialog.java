/*
 * Shows a dropdown popup listing text items, one marked selected, and reports which row was
 * tapped. The constructor builds the popup, offsets and sizes it, and attaches an adapter that
 * reads the shared `items` list. `addItem` and `clearItems` change that list. When a menu listener
 * is set, tapping a row marks it as the only selected item, reports its position to the listener
 * and then to `clickView`, and closes the popup. `show` applies the night-mode mask, and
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

public class SingleItemSelectDialog extends BaseDialog{
    /**
     * Application context, kept for inflating rows and for the night-mask calls.
     */
    private Context context;
    private OnContextMenuListener contextMenuListener;
    private IClickView clickView;
    View popupView;
    /**
     * Row text size in pixels. A value of 0 keeps each row layout's own size.
     */
    private int textSize = 0;
    private int popupStyle = 0; //0:搜索页面popup 1:vip popup 2: rank popup
    /**
     * `Width` is passed to `initDialog`, while `width` sets the popup view's own width. `offset`
     * is added to the window's y position.
     */
    public SingleItemSelectDialog(Activity ctx,  int Width, int width, int offset){
        context = ctx.getApplicationContext();
        initDialog(ctx, null, R.layout.top_bar_popup_menu, Width, true);
        dialog.getWindow().getAttributes().y += offset;
        popupView = dialog.findViewById(R.id.readpage_topbar_popup);
        popupView.getLayoutParams().width = width;
        ListView popmenu = (ListView)dialog.findViewById(R.id.menulist);
        popmenu.setAdapter(new ContextMenuAdapter());
        dialog.setCanceledOnTouchOutside(true);
        setEnableNightMask(false);
    }

    /**
     * Appends a row. The adapter is not notified here, so rows show up only when the list next
     * asks the adapter for data.
     */
    public void addItem(String text, boolean selected){
        items.add(new InfoItem(text, selected));
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        NightModeUtil.releaseDialogMask(context,dialog, R.drawable.common_gray0_radius4);
    }
    public void clearItems(){items.clear();}

    public View getPopupView() {
        return popupView;
    }

    public void setClickView(IClickView cv){this.clickView = cv;}

    public void setContextMenuListener(OnContextMenuListener listener){
        this.contextMenuListener = listener;
    }

    public class InfoItem {
        public String text;
        public boolean selected;
        InfoItem(String text, boolean selected){
            this.text = text;
            this.selected = selected;
        }
    }

    public interface IClickView{
        void onItemClick(View v, InfoItem item);
    }

    /**
     * Shared by `addItem`, `clearItems` and the adapter. Field initializers run before the
     * constructor body, so the list exists when the adapter is attached.
     */
    private ArrayList<InfoItem> items = new ArrayList<>();

    /**
     * The mask is applied before showing, so it is in place when the popup appears.
     */
    @Override
    public void show() {
        NightModeUtil.applyDialogMask(context,dialog, R.drawable.common_gray0_radius4, popupView);
        super.show();
        dialog.show();
    }

    public void setPopupStyle(int style) {
        this.popupStyle = style;
    }

    /**
     * Non-positive sizes are ignored, so once a size is set it cannot be reset to 0 through this
     * method.
     */
    public void setTextSize(int size) {
        if (size > 0){
            this.textSize = size;
        }
    }

    public class ContextMenuAdapter extends BaseAdapter {

        /**
         * Exactly one row ends up selected. For example, with three rows and index 1, the flags
         * become false, true, false.
         */
        private void updateSelection(int index){
            for (int i = 0; i < getCount(); ++i){
                InfoItem item = getItem(i);
                item.selected = i == index;
            }
        }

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
            // The layout is chosen only when a row is first inflated. A recycled `convertView`
            // keeps its style even if `popupStyle` changed. Style values other than 0, 1 and 2
            // fall back to the search layout.
            if (convertView == null){
                if (popupStyle == 0) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.search_tab_first_pop_item_layout, parent, false);
                } else if (popupStyle == 1) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.vip_tab_first_pop_item_layout, parent, false);
                } else if (popupStyle == 2) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.rank_tab_first_pop_item_layout, parent, false);
                } else {
                    convertView = LayoutInflater.from(context).inflate(R.layout.search_tab_first_pop_item_layout, parent, false);
                }

            }
            TextView tv = (TextView) ViewHolder.findCachedView(convertView, R.id.tv_comprehensive);
            InfoItem item = getItem(position);
            tv.setSelected(item.selected);
            tv.setText(item.text);
            if(textSize > 0){
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
            // The listener is re-set on every bind so it captures the row's current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection changes and both callbacks run only when a menu listener is set.
                    // The popup is cancelled in every case.
                    if (contextMenuListener != null){
                        updateSelection(position);
                        contextMenuListener.onMenuItemClick((int)getItemId(position));
                        if (clickView != null){
                            clickView.onItemClick(v, getItem(position));
                        }
                    }
                    SingleItemSelectDialog.this.cancel();
                    EventTrackAgent.onClick(v);
                }
            });
            return convertView;
        }
    }

}
