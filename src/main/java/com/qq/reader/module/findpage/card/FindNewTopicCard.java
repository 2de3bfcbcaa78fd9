/*
 * Turns a "topiclist" JSON array into at most five topic items and shows them in a horizontal
 * RecyclerView inside the card. The adapter built in attachView wraps the topicItems list itself,
 * so the items parseData appends are the ones it renders. Each item gets view type 1 or 2 from the
 * length of its name, and CardAdapter maps those types to two row layouts. Tapping a row records
 * the click and opens that topic by its summary and id.
 */
package com.qq.reader.module.findpage.card;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.view.HorizontalScrollView;
import com.qq.reader.module.findpage.entity.FindPageTopicItem;
import com.qq.reader.pageframe.adapter.base.BaseMultiItemQuickAdapter;
import com.qq.reader.pageframe.adapter.base.BaseQuickAdapter;
import com.qq.reader.pageframe.adapter.base.BaseViewHolder;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.xx.reader.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindNewTopicCard extends BaseCommentCard {

    private CardAdapter adapter;

    private LinearLayout moreLayout;

    private com.qq.reader.module.bookstore.qnative.view.HorizontalScrollView scrollView;

    private RecyclerView recyclerView;

    /**
     * Shared between parseData, which appends to it, and CardAdapter, which renders it. parseData
     * never clears it, so each successful parse adds to the items already held.
     */
    private List<FindPageTopicItem> topicItems = new ArrayList<>();

    /**
     * Overwritten on every loop pass in parseData, so after parsing it holds the last topic's
     * name.
     */
    private String topicName;

    /**
     * Like topicName, it holds only the last parsed topic's id.
     */
    private long topicId;

    public FindNewTopicCard(NativeBasePage ownerPage, String cardType, int cardStyle) {

        super(ownerPage, cardType, cardStyle);

    }


    @Override
    public void attachView() {

        moreLayout = (LinearLayout) ViewHolder.get(getCardRootView(), R.id.toptic_more);


        scrollView = (com.qq.reader.module.bookstore.qnative.view.HorizontalScrollView) ViewHolder
                .get(getCardRootView(), com.xx.pay.R.id.scroll_view);

        recyclerView = (RecyclerView) ViewHolder.get(getCardRootView(), com.xx.pay.R.id.recycler);

        TextView titleTitle = (TextView) ViewHolder.get(getCardRootView(), R.id.topiccard_title);

        // Horizontal and not reversed, so the topics scroll left to right in list order.
        recyclerView.setLayoutManager(
                new LinearLayoutManager(getEvnetListener().getFromActivity(), RecyclerView.HORIZONTAL, false));
        adapter = new CardAdapter(topicItems);
        recyclerView.setAdapter(adapter);

        scrollView.setOnReleaseListener(new HorizontalScrollView.OnReleaseListener() {
            @Override
            public void onRelease() {
            }
        });

        // A tap on the "more" area only reports the click to EventTrackAgent.
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTrackAgent.onClick(v);
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                // position indexes the adapter's data, which is the topicItems list, so the item
                // is the one parseData built at that index.
                FindPageTopicItem item = (FindPageTopicItem) adapter.getData().get(position);
                StatisticsBinder.trackClick(view);
                // The topic id is turned into a string by concatenation, and the item's name is
                // passed as the summary.
                JumpActivityUtil.goTopic(getEvnetListener().getFromActivity(), item.getSummary(),
                        item.getTopicId() + "", 9, null);
            }
        });

    }


    @Override
    protected boolean parseData(org.json.JSONObject jsonObject) throws Exception {

        if (jsonObject == null) {
            return false;
        }

        int count = 0;

        JSONArray topiclist = jsonObject.optJSONArray("topiclist");
        // Rejects the card when the array is missing or has fewer than three entries. For example,
        // two topics return false and no items are added.
        if (topiclist == null || topiclist.length() < 3) {
            return false;
        }


        // Caps the loop at five entries. For example, seven entries give count 5, and four entries
        // give count 4.
        if (topiclist.length() > 5) {
            count = 5;
        } else {
            count = topiclist.length();
        }

        for (int i = 0; i < count; i++) {
            JSONObject itemJson = topiclist.optJSONObject(i);

            FindPageTopicItem item = null;

            topicName = itemJson.optString("name");
            // Names longer than eight characters take view type 1 and shorter ones type 2. For
            // example, a 10-character name gives type 1 and an 8-character name gives type 2.
            // These types must match the addItemType calls in CardAdapter.
            if (topicName.length() > 8) {

                item = new FindPageTopicItem(1);

            } else {

                item = new FindPageTopicItem(2);
            }

            topicName = itemJson.optString("name");

            item.setSummary(topicName);
            // The discussion count is stored in the lastUpdateTime field, which convert reads
            // back. When the count is 0, the startTime string is kept as the title so the row can
            // show it instead.
            long discussNum = itemJson.optLong("discussNum");
            if (discussNum == 0) {
                item.setTitle(itemJson.optString("startTime"));
            }
            item.setLastUpdateTime(discussNum);
            // The "fans" value is carried in the reservedId field.
            item.setReservedId(itemJson.optLong("fans"));

            topicId = itemJson.optLong("topicId");
            item.setTopicId(topicId);
            topicItems.add(item);

        }

        return true;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.findpage_topic_layout;
    }


    public class CardAdapter
            extends BaseMultiItemQuickAdapter<FindPageTopicItem, com.qq.reader.pageframe.adapter.base.BaseViewHolder> {

        /**
         * Registers the layout for each view type that parseData assigns. An item with any other
         * type has no layout registered here.
         */
        public CardAdapter(List<FindPageTopicItem> data) {
            super(data);
            addItemType(1, R.layout.mei_item_card);
            addItemType(2, R.layout.mei_other_item_card);
        }

        @Override
        protected void convert(BaseViewHolder helper, FindPageTopicItem item) {
            StatisticsBinder.bindStatistical(helper.itemView, item);
            helper.setText(R.id.topic_title, item.getSummary());
            // A count of 0 shows the stored startTime text. Otherwise the count is followed by
            // "讨论", so 120 renders as "120讨论".
            if (item.getLastUpdateTime() == 0) {
                helper.setText(R.id.topic_subtitle, item.getTitle());
            } else {
                helper.setText(R.id.topic_subtitle, item.getLastUpdateTime() + "讨论");
            }

        }


    }


}
