/*
 * Renders one topic as a single image with an optional title and intro line. parseData builds a
 * TopicItem from the card JSON. attachView reads that item to fill the views, bind statistics, set
 * a click handler that opens the item's qurl, and report exposure, so parseData must have
 * succeeded first. Stat info comes from the column id stored by setColumnId. Subclasses can switch
 * off reporting through exposureEnabled and steer the topic divider through isDividerVisible.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.newstat.model.CardStatInfo;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.SecondPageBaseCard;
import com.qq.reader.module.bookstore.qnative.card.model.BaseItemModel;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.view.TopicPicsView;
import com.xx.reader.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class TopicSingleLongImageCard extends SecondPageBaseCard {

    /**
     * Gates both the exposure report in attachView and the click report in the click handler.
     */
    protected boolean exposureEnabled=true;
    /**
     * Position passed to the stat reports; it stays 0 unless setItemPosition is called.
     */
    private int itemPosition=0;
    private String columnId;

    /**
     * Set only by parseData; attachView dereferences it, so it must be non-null by then.
     */
    TopicItem topicItem;
    private class TopicItem extends Item {

        private String imageUrl;
        public String dtype="";

        public String pushName;

        public String title;

        public String qurl;
        public String topicId;

        @Override
        public void parseData(JSONObject data) {
            // optString yields "" for missing keys, so every field is non-null after parsing,
            // which attachView relies on when it calls trim.
            imageUrl = data.optString("imageUrl");
            topicId=data.optString("topicId");
            qurl=data.optString("qurl");
            title=data.optString("title");
            pushName=data.optString("pushName");
            dtype=data.optString("dtype");
        }

        public BaseItemModel toItemModel(){
            // Stat model keyed by topicId with the "topicid" type label.
            return new BaseItemModel(topicId,"topicid");
        }

        public void jumpToQurl(IEventListener eventListener) {
            try {
                // Only urls that URLCenter recognizes are executed. Any exception thrown while
                // launching is printed and swallowed.
                if(!TextUtils.isEmpty(qurl) && URLCenter.isMatchQURL(qurl)){
                    URLCenter.excuteURL(eventListener.getFromActivity(),qurl);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public TopicSingleLongImageCard(NativeBasePage nativeBasePage, String cardRootName) {
        super(nativeBasePage, cardRootName);
    }

    protected void reportItemClick(TopicItem topicItem, int position) {
        statItemClick(topicItem.dtype,topicItem.topicId,position);
    }

    protected void reportItemExposure(TopicItem topicItem, int position) {
        statItemExposure(topicItem.dtype,topicItem.topicId,position);
    }

    public void setItemPosition(int position){
        this.itemPosition=position;
    }

    @Override
    protected void analysisStatData(JSONObject data) {
        // Without a column id, mCardStatInfo keeps whatever value it already had.
        if(!TextUtils.isEmpty(columnId)){
            mCardStatInfo = new CardStatInfo(columnId);
        }
    }

    @Override
    public void attachView() {
        TextView title= (TextView) ViewHolder.findCachedView(getCardRootView(),R.id.tv_topic_title);
        TextView pushName= (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_topic_intro);

        // Trimming first means a whitespace-only title hides the view instead of showing blanks;
        // the intro below follows the same rule.
        String titleStr=topicItem.title.trim();
        if(!TextUtils.isEmpty(titleStr)){
            title.setText(titleStr);
            title.setVisibility(View.VISIBLE);
        }else{
            title.setVisibility(View.GONE);
        }
        String pushNameStr=topicItem.pushName.trim();
        if(!TextUtils.isEmpty(pushNameStr)){
            pushName.setText(pushNameStr);
            pushName.setVisibility(View.VISIBLE);
        }else{
            pushName.setVisibility(View.GONE);
        }
        View divider = ViewHolder.findCachedView(getCardRootView(),R.id.topic_divider);
        // Shown only when the subclass hook allows it and the card is not first. With the default
        // hook returning false, it is always hidden here.
        if(isDividerVisible()&&getPosition()!=0){
            divider.setVisibility(View.VISIBLE);
        }else{
            divider.setVisibility(View.GONE);
        }

        TopicPicsView picsView = (TopicPicsView) ViewHolder.findCachedView(getCardRootView(), R.id.topic_pics_view);
        // TopicPicsView takes a list; this card always passes exactly one url.
        ArrayList<String> topicPicUrls = new ArrayList<>();
        topicPicUrls.add(topicItem.imageUrl);
        picsView.setTopicPicUrls(topicPicUrls);

        View root= ViewHolder.findCachedView(getCardRootView(),R.id.topic_root_view);
        StatisticsBinder.bindStatistical(root,topicItem.toItemModel());
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener there is no activity to launch from, so neither the jump nor
                // the click report happens, though the click is still tracked.
                if (null != getEvnetListener()){
                    topicItem.jumpToQurl(getEvnetListener());
                    if(exposureEnabled){
                        reportItemClick(topicItem,itemPosition);
                    }
                }
                EventTrackAgent.onClick(view);
            }
        });
        // Runs on every attachView call, so binding the same card again reports its exposure
        // again.
        if(exposureEnabled){
            reportItemExposure(topicItem,itemPosition);
        }
    }

    protected boolean isDividerVisible(){
        return false;
    }

    @Override
    public void setColumnId(String position) {
        this.columnId = position;
    }

    @Override
    protected boolean parseData(JSONObject data) throws Exception {
        if(data!=null){
            // Each successful parse replaces the previous item; null data returns false and leaves
            // the old item in place.
            topicItem=new TopicItem();
            topicItem.parseData(data);
            return true;
        }
        return false;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_topic_pic_bottom;
    }
}
