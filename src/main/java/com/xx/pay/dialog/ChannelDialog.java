/*
 * Shows a cancelable dialog that lists payment channels in a vertical RecyclerView and reports the
 * user's choice through ChannelSelectCallBack. The caller builds the dialog with an Activity and a
 * callback, then calls setChannels with integer channel codes. Each code becomes a ChannelItem,
 * the items are copied into ChannelAdapter, and tapping a row passes that item's payType to the
 * callback. The dialog and each row also register statistics data for event tracking.
 */
package com.xx.pay.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;
import com.qq.reader.view.BaseDialog;
import com.xx.pay.R;
import com.xx.pay.debug.YWPayLogger;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ChannelDialog extends BaseDialog {


    private Context context;
    private RecyclerView channelList;
    private ChannelAdapter adapter;
    private ImageView leftBack;
    /**
     * Reused across setChannels calls and cleared each time before the new items are added.
     */
    private List<ChannelItem> channelItems = new ArrayList<>();
    private ChannelSelectCallBack selectCallBack;

    public interface ChannelSelectCallBack {
        void onChannelSelected(int payChannel);
    }

    /**
     * Holds one row's label, its drawable resource id and the pay type code that is handed to the
     * callback on tap.
     */
    private static class ChannelItem{
        private final int iconRes;

        private final String text;

        private final int payType;

        public ChannelItem(String text, int iconRes, int payType){

            this.iconRes = iconRes;
            this.text = text;
            this.payType = payType;
        }
    }

    public ChannelDialog(Activity context, ChannelSelectCallBack callBack){
        this.context = context;
        this.selectCallBack = callBack;
        initDialog(context, null, R.layout.channel_dialog, 0x1, true);
        dialog.setCancelable(true);
        initViews();
    }

    private void initViews(){

        leftBack = (ImageView) findViewById(R.id.close);

        channelList = (RecyclerView) findViewById(R.id.channel_list);
        adapter = new ChannelAdapter(context, selectCallBack);
        channelList.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        channelList.setLayoutManager(linearLayoutManager);

        // The close button is optional in the layout; without it the dialog can still be dismissed
        // because it is cancelable.
        if(leftBack != null){
            leftBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    EventTrackAgent.onClick(v);
                }
            });
        }

        setStatistical(new IStatistical() {
            @Override
            public void collect(DataSet ds) {
                ds.put("pdid", "recharge_page_select_payment_window");
                ds.put("x2", "1");
            }
        });
    }

    /**
     * Rebuilds the rows from channel codes in the given order, and codes 1, 2 and 4 each get their
     * own label, drawable and matching payType. A null list leaves channelItems empty and returns
     * before adapter.setData is called.
     */
    public void setChannels(List<Integer> channels) {
        channelItems.clear();
        if(channels == null){
            return;
        }

        for(int payChannel : channels){
            switch (payChannel){
                case 1:
                    channelItems.add(new ChannelItem("支付宝", R.drawable.al_select_icon, 1));
                    break;
                case 2:
                    channelItems.add(new ChannelItem("微信支付", R.drawable.xx_ic_channel_wechat, 2));
                    break;
                case 4:
                    channelItems.add(new ChannelItem("QQ钱包", R.drawable.qq_select_icon, 4));
                    break;
                // Any other code, such as 7, still adds a row, but with a generic label, the
                // wx_select_icon drawable and payType 2. So [4, 7] gives two rows that report 4
                // and 2.
                default:
                    channelItems.add(new ChannelItem("其他支付", R.drawable.wx_select_icon, 2));
                    break;
            }
        }
        // The adapter copies the elements into its own list, so later changes to channelItems do
        // not reach the displayed rows until the next setData call.
        adapter.setData(channelItems);
    }

    /**
     * Caches the label and icon views of one row; either may be null if the row layout lacks the
     * id, which onBindViewHolder checks.
     */
    private static class ChannelViewHolder extends RecyclerView.ViewHolder{

        public TextView textView;
        public ImageView iconView;

        public ChannelViewHolder(View view) {
            super(view);
            textView = (TextView) view.findViewById(R.id.channel_text);
            iconView = (ImageView) view.findViewById(R.id.channel_icon);
        }
    }

    private static class ChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final Context context;
        private ChannelSelectCallBack callBack;
        private List<ChannelItem> items = new ArrayList<>();

        public ChannelAdapter(Context context, ChannelSelectCallBack callBack){
            this.context = context;
            this.callBack = callBack;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull @NotNull RecyclerView.ViewHolder viewHolder, int position) {
            if (!(viewHolder instanceof ChannelViewHolder)) {
                YWPayLogger.logInfo("ChannelDialog", "onBindViewHolder !(holder instanceof ViewHolder)");
                return;
            }
            ChannelViewHolder holder = (ChannelViewHolder) viewHolder;
            // 设置文本和图片资源
            ChannelItem item = items.get(position);
            if(item == null){
                YWPayLogger.logInfo("ChannelDialog", "onBindViewHolder item is null!");
                return;
            }
            // Text and icon are shown and set only when there is something to show; an empty label
            // or a non-positive resource id leaves that view untouched.
            if (!TextUtils.isEmpty(item.text) && holder.textView != null) {
                holder.textView.setVisibility(View.VISIBLE);
                holder.textView.setText(item.text);
            }

            if (item.iconRes > 0 && holder.iconView != null) {
                holder.iconView.setVisibility(View.VISIBLE);
                // 使用getDrawable获取图片资源
                holder.iconView.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), item.iconRes, null));
            }
            // A new listener is set on every bind because rows are recycled; it captures this
            // position's item, so the callback receives the payType of the row now displayed.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(callBack != null){
                        callBack.onChannelSelected(item.payType);
                    }
                    EventTrackAgent.onClick(v);
                }
            });

            // Tracking data is bound to each row view, and x2 is "3" here versus "1" for the
            // dialog itself.
            StatisticsBinder.bind(holder.itemView, new IStatistical() {
                @Override
                public void collect(DataSet ds) {
                    ds.put("dt", "button");
                    ds.put("did", "select_payment");
                    ds.put("x2", "3");
                }
            });
        }

        @NonNull
        @NotNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false so that RecyclerView itself adds the row to the
            // parent.
            View cardView = LayoutInflater.from(context).inflate(R.layout.channel_select_item, parent, false);
            return new ChannelViewHolder(cardView);
        }

        public void setData(List<ChannelItem> channelItems) {
            items.clear();
            items.addAll(channelItems);
            notifyDataSetChanged();
        }
    }
}
