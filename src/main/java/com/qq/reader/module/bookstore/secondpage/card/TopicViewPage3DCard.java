/*
 * Shows a topic section with a unified title bar and the first topic item as an image, title and
 * intro. The title bar's right icon opens the card's own qurl. parseData clears the item list,
 * stores the JSON "position" as the column id, and fills the list with TopicViewPageItem entries
 * only when "list" holds at least getDisplayCount() elements. build also prepares a NativeAction
 * carrying the jump page name and controller title when a page name is given. attachView binds
 * only the first parsed item.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.newstat.model.CardStatInfo;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.NativeAction;
import com.qq.reader.module.bookstore.qnative.card.SecondPageBaseCard;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.secondpage.item.TopicViewPageItem;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.view.TopicPicsView;
import com.xx.reader.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicViewPage3DCard extends SecondPageBaseCard {


    public TopicViewPage3DCard(NativeBasePage nativeBasePage, String cardRootName) {
        super(nativeBasePage, cardRootName);
    }

    @Override
    protected void analysisStatData(JSONObject data) {
        // Stat info uses the same "position" value that parseData stores; optString gives "" when
        // the key is absent.
        if (data != null) {
            String position = data.optString("position");
            mCardStatInfo = new CardStatInfo(position);
        }
    }


    @Override
    public void attachView() {
        final View root=getCardRootView();
        final UnifyCardTitle layoutTitle = (UnifyCardTitle) ViewHolder.findCachedView(getCardRootView(), R.id.layout_card_title);
        // The title bar is set up and its click bound before the item check, so it appears even
        // when the list is empty.
        layoutTitle.setVisibility(View.VISIBLE);
        layoutTitle.setStyle(0);
        layoutTitle.setTitle(title);
        layoutTitle.setRightPartVisibility(View.VISIBLE);
        layoutTitle.setRightIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!TextUtils.isEmpty(qurl)) {
                        // A null listener or a failing url launch throws inside the try block and
                        // is printed; the click is tracked either way.
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), qurl,null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EventTrackAgent.onClick(v);
            }
        });
        // With no items the method returns here, and the image, title and intro views are not
        // touched.
        if(getItemList()==null||getItemList().size()<=0){
            return ;
        }
        // Only the first item is shown; the other parsed items stay in the list but are not bound
        // here.
        final TopicViewPageItem item=(TopicViewPageItem)getItemList().get(0);

        ArrayList<String> topicPicUrls = new ArrayList<String>();
        topicPicUrls.add(item.imageUrl);

        LinearLayout root2=(LinearLayout)ViewHolder.findCachedView(root,R.id.ll_topic_layout);
        TopicPicsView picsView = (TopicPicsView) ViewHolder.findCachedView(root, R.id.topic_pics_view);
        picsView.setTopicPicUrls(topicPicUrls);
        TextView topicTitle=(TextView)ViewHolder.findCachedView(root,R.id.tv_topic_title);
        topicTitle.setText(item.title);
        TextView topicIntro=(TextView)ViewHolder.findCachedView(root,R.id.tv_topic_intro);
        // The title is set without trimming, and the intro is hidden only when its text is empty.
        if(TextUtils.isEmpty(item.pushName)){
            topicIntro.setVisibility(View.GONE);
        }else{
            topicIntro.setVisibility(View.VISIBLE);
            topicIntro.setText(item.pushName);
        }
        StatisticsBinder.bindStatistical(root2,item.createModel());
        root2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    if(!TextUtils.isEmpty(item.qurl)){
                        // Any exception while launching the item url is dropped without logging;
                        // the click is still tracked.
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(),item.qurl,null);
                    }
                } catch (Exception ignorable) {
                }
                EventTrackAgent.onClick(view);
            }
        });

    }

    @Override
    protected int getDisplayCount() {
        // Minimum number of list entries parseData requires; fewer entries reject the card.
        return 3;
    }

    NativeAction nativeAction;
    @Override
    public void build(JSONObject mJson) {
        super.build(mJson);
        String jumpPageName = mJson.optString("jumpPageName");
        String controllerTitle = mJson.optString("controllerTitle");
        // optString returns "" for a missing key, so the action is created only when a page name
        // is present; otherwise nativeAction stays null.
        if (jumpPageName.length() > 0){
            nativeAction = new NativeAction(null);
            Bundle bundle = nativeAction.getExtras();
            bundle.putString("LOCAL_STORE_IN_TITLE", controllerTitle);
            bundle.putString("KEY_JUMP_PAGENAME", jumpPageName);
        }
    }

    @Override
    protected boolean parseData(JSONObject data) throws Exception {
        super.parseData(data);
        // The base parser runs first, then the list is cleared so a repeated parse does not pile
        // up items.
        getItemList().clear();
        String position = data.optString("position");
        setColumnId(position);
        JSONArray array = data.optJSONArray("list");
        if (array!=null){
            int len = array.length();
            if (len>0){
                // Example: a list of 2 entries returns false with an empty item list, while 5
                // entries are all parsed and added, not just 3.
                if (len>=getDisplayCount()){
                    for (int i=0; i<len; i++){
                        JSONObject itemJson = array.getJSONObject(i);
                        TopicViewPageItem mRtstItem = new TopicViewPageItem();
                        mRtstItem.parseData(itemJson);
                        addItem(mRtstItem);
                    }
                }else{
                    return false;
                }
            }else{
                return false;
            }
        }else{
            return false;
        }
        return true;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_topic_pic_top;
    }
}
