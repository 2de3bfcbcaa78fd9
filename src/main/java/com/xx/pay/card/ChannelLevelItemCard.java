/*
 * Shows the selected payment channel and a two-column grid of amount levels, and lets the user
 * switch channels through a dialog. The current channel id is shared state, kept both in PayConfig
 * and in the PayLevelDataHandler singleton. setData and channel selection write that id before
 * asking the handler for items. setData also stores the parsed result in the handler, so a later
 * channel switch can rebuild the grid from it without a new response. Clicks on grid items are
 * forwarded to the host Handler as messages 8 and 9.
 */
package com.xx.pay.card;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;
import com.xx.pay.R;
import com.xx.pay.common.PayConfig;
import com.xx.pay.debug.YWPayLogger;
import com.xx.pay.dialog.ChannelDialog;
import com.xx.pay.model.LevelAmountInfo;
import com.xx.pay.model.PayItem;
import com.xx.pay.model.PayLevelDataHandler;
import com.xx.pay.model.PayResultInfo;
import com.xx.pay.view.LevelRecycleViewAdapter;

import java.util.List;

import org.json.JSONObject;

public class ChannelLevelItemCard extends FrameItemCard {

    private ConstraintLayout itemLayout;
    private ChannelDialog channelDialog;
    private ImageView channelIcon;
    private TextView channelText;
    private RecyclerView listView;
    private LevelRecycleViewAdapter levelAdapter;
    private PayLevelDataHandler levelDataHandler;


    public ChannelLevelItemCard(Context context, ViewGroup parent, Handler handler, int position) {
        super(context, parent, handler, position);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.channel_item;
    }

    @Override
    public void initViews() {
        // This runs from the base constructor. The handler is seeded with the PayConfig channel
        // before any data arrives, so the first updateChannelIcon call shows that channel.
        levelDataHandler = PayLevelDataHandler.getInstance();
        levelDataHandler.setCurChannelId(PayConfig.getChannelId());
        itemLayout = itemView.findViewById(R.id.channel_item);
        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is looked up when the click happens, so creating it further down in
                // this method is still in time.
                channelDialog.show();
                EventTrackAgent.onClick(v);
            }
        });
        // Attaches fixed key/value fields to the click event recorded for this row.
        StatisticsBinder.bindStatistical(itemLayout, new IStatistical() {

            @Override
            public void collect(final DataSet dataSet) {
                dataSet.put("pdid", "recharge_page");
                dataSet.put("dt", "button");
                dataSet.put("did", "select_payment");
                dataSet.put("x2", "3");
            }
        });
        channelText = itemView.findViewById(R.id.channel_text);
        channelIcon = itemView.findViewById(R.id.channel_icon);
        // This callback uses levelAdapter, which is assigned later in initViews. That works
        // because the callback runs only after the user picks a channel.
        channelDialog = new ChannelDialog(getActivity(), new ChannelDialog.ChannelSelectCallBack() {
            @Override
            public void onChannelSelected(int channelId) {
                channelDialog.dismiss();
                // This must come before the handler's setData call: it writes the new id into
                // PayConfig and the handler, so the items are rebuilt for the channel just chosen.
                // Ids other than 1, 2 and 4 change nothing here.
                updateChannelIcon(channelId);
                // Reuses the result stored by the last successful setData call.
                PayResultInfo payResultInfo = levelDataHandler.getPayResultInfo();
                List<PayItem> items = levelDataHandler.setData(payResultInfo);
                levelAdapter.setItems(items);
                levelAdapter.notifyDataSetChanged();
            }
        });
        updateChannelIcon(levelDataHandler.getCurChannelId());

        listView = itemView.findViewById(R.id.list_layout);
        levelAdapter = new LevelRecycleViewAdapter(context, new LevelRecycleViewAdapter.ICustomItemClickListener() {
            @Override
            public void onItemClick(View view) {
                // Message 8 carries no payload.
                getHandler().sendEmptyMessage(8);
            }

            @Override
            public void onAmountClick(View view, LevelAmountInfo info) {
                // Null level info is logged and dropped, so the host never receives message 9 with
                // a null obj.
                if (info == null) {
                    YWPayLogger.logWarning("BalanceItemCard", "onLevelItemClick levelAmountInfo is null!");
                    return;
                }
                // Message 9 passes the tapped LevelAmountInfo to the host as msg.obj.
                Message msg = new Message();
                msg.what = 9;
                msg.obj = info;
                getHandler().sendMessage(msg);
            }
        });
        listView.setAdapter(levelAdapter);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);// 每排2个
        listView.setLayoutManager(layoutManager);
    }

    @Override
    public void setData(String responseData) {
        // Each response resets the handler's channel to the value in PayConfig before items are
        // built. The icon and label are not refreshed here.
        levelDataHandler.setCurChannelId(PayConfig.getChannelId());
        try {
            JSONObject jsonObject = new JSONObject(responseData);
            PayResultInfo payResultInfo = new PayResultInfo(jsonObject);
            List<PayItem> items = levelDataHandler.setData(payResultInfo);
            List<Integer> channelIds = levelDataHandler.getChannelIdList();
            channelDialog.setChannels(channelIds);
            levelAdapter.setItems(items);
            levelAdapter.notifyDataSetChanged();
            // The result is saved only after the list is updated. If parsing or any earlier step
            // throws, the previously stored result, channel list and items stay in place.
            levelDataHandler.setPayResultInfo(payResultInfo);

        } catch (Exception e) {
            YWPayLogger.logWarning("BalanceItemCard", "setData e: " + e.toString());
        }

    }

    /**
     * Maps a channel id to its icon and label, then records the id as the current channel. For
     * example, 2 shows the wechat icon with "微信支付" and sets both PayConfig and the handler to 2.
     */
    private void updateChannelIcon(int channelId) {
        if (channelIcon == null || channelText == null) {
            YWPayLogger.logWarning("BalanceItemCard", "selectChannelIcon mChannelIcon == null || mChannelText == null");
            return;
        }
        int drawableId;
        String chargeText;
        switch (channelId) {
            case 1:
                drawableId = R.drawable.channel_zhifubao_icon;
                chargeText = "支付宝";
                break;
            case 2:
                drawableId = R.drawable.xx_ic_channel_wechat;
                chargeText = "微信支付";
                break;
            case 4:
                drawableId = R.drawable.channel_qq_icon;
                chargeText = "QQ钱包";
                break;
            // Unknown ids return before anything is written, so the displayed channel and the
            // stored id keep their previous values.
            default:
                return;
        }

        Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), drawableId, null);
        channelIcon.setImageDrawable(drawable);
        channelText.setText(chargeText);
        PayConfig.setChannelId(channelId);
        levelDataHandler.setCurChannelId(channelId);
    }

}
