/*
 * Shows a row of entrance buttons, each with an icon, a title and a jump URL, sharing the row's
 * width equally. parseData maps the whole card JSON onto CommentSquareEntranceInfo with Gson.
 * attachView rebuilds the row from that info's item list, so it needs parseData to have run. Each
 * built item records an exposure stat typed by its bid, and a tap records a bid-specific click
 * stat before opening the item's qurl.
 */
package com.qq.reader.module.sns.bookcomment.card;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.sns.bookcomment.entity.CommentSquareEntranceInfo;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CommentSquareEntranceCard extends BaseCard {

    private CommentSquareEntranceInfo entranceInfo;

    public CommentSquareEntranceCard(NativeBasePage nativePage, String str) {
        super(nativePage, str);
    }

    /**
     * Inflated without a parent; attachView supplies the layout params when adding it. The icon
     * and title are set only when non-empty, and the layout's defaults stay otherwise.
     */
    private View createEntranceView(LinearLayout layout, final CommentSquareEntranceInfo.EntranceItem item) {
        View view = LayoutInflater.from(layout.getContext())
                .inflate(R.layout.commment_square_head_entrance_item_view, null);
        ImageView imageView = (ImageView) ViewHolder.findCachedView(view, R.id.entrance_icon);
        TextView textView = (TextView) ViewHolder.findCachedView(view, R.id.entrance_text);

        if (!TextUtils.isEmpty(item.getIcon())) {
            YWImageLoader.displayImageWithConfig(imageView, item.getIcon(),
                    YWImageOptionUtil.getInstance().defaultConfig());
        }

        if (!TextUtils.isEmpty(item.getTitle())) {
            textView.setText(item.getTitle());
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEntranceClick(item);
                EventTrackAgent.onClick(v);
            }
        });
        // Runs each time the view is built, so every attachView reports each item again.
        reportEntranceType(item);

        return view;
    }

    private void onEntranceClick(CommentSquareEntranceInfo.EntranceItem item) {
        if (item != null) {
            try {
                String eventId = "";
                int entranceType = item.getBid();
                // Bids 1, 2 and 3 map to their own click events; any other bid sends no stat but
                // still opens the URL. Errors from excuteURL are printed and swallowed.
                switch (entranceType) {
                    case 1:
                        eventId = "event_Z177";
                        break;
                    case 2:
                        eventId = "event_Z178";
                        break;
                    case 3:
                        eventId = "event_Z179";
                        break;
                }
                if (!TextUtils.isEmpty(eventId)) {
                    RDM.stat(eventId, null, ReaderApplication.getApplicationImp());
                }
                URLCenter.excuteURL(getEvnetListener().getFromActivity(), item.getQurl());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void reportEntranceType(CommentSquareEntranceInfo.EntranceItem item) {
        if (item != null) {
            String entranceType = "";
            // The reported type is the bid minus one: bid 1 reports "0" and bid 3 reports "2".
            // Other bids report nothing.
            switch (item.getBid()) {
                case 1:
                    entranceType = "0";
                    break;
                case 2:
                    entranceType = "1";
                    break;
                case 3:
                    entranceType = "2";
                    break;
            }
            if (!TextUtils.isEmpty(entranceType)) {
                Map<String, String> params = new HashMap<>();
                params.put("type", entranceType);
                RDM.stat("event_Z176", params, ReaderApplication.getApplicationImp());
            }
        }
    }

    @Override
    public void attachView() {
        LinearLayout rootLayout = (LinearLayout) getCardRootView();
        // Nothing is drawn when parseData has produced no info or there is no root view.
        if (entranceInfo == null || rootLayout == null) {
            return;
        }

        LinearLayout entranceContainer = (LinearLayout) ViewHolder.findCachedView(rootLayout, R.id.entrance);
        // Cleared first so a repeated attach does not append a second set of items.
        if (entranceContainer.getChildCount() != 0) {
            entranceContainer.removeAllViews();
        }

        if (entranceInfo.getList() != null && !entranceInfo.getList().isEmpty()) {
            for (int i = 0; i < entranceInfo.getList().size(); i++) {
                View view = createEntranceView(entranceContainer,
                        entranceInfo.getList().get(i));
                if (i == entranceInfo.getList().size() - 1) {
                    // 每个item后都有一个分割线，最后一个item后的分割线去掉
                    view.findViewById(R.id.item_vertical_divider).setVisibility(View.GONE);
                }

                // A width of 0 with weight 1 splits the container equally, so three items each get
                // a third.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
                params.weight = 1f;
                entranceContainer.addView(view, params);
            }
        }
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        Gson gson = new Gson();
        entranceInfo = gson.fromJson(jSONObject.toString(), CommentSquareEntranceInfo.class);
        // An empty list still passes, and attachView then adds no items.
        return entranceInfo != null && entranceInfo.getList() != null;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.comment_square_head_entrance_layout;
    }
}
