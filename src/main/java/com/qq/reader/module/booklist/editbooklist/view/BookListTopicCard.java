/*
 * A store card that shows one topic's title, intro and picture and opens the topic's link when
 * tapped. parseData fills the TopicItemInfo from JSON and keeps the card only if that info is
 * valid. attachView then binds whatever was parsed into the layout named by getResLayoutId.
 */
package com.qq.reader.module.booklist.editbooklist.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.booklist.editbooklist.data.TopicItemInfo;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.YWImageLoader;

import org.json.JSONObject;

public class BookListTopicCard extends BaseCard{

    private TopicItemInfo topicInfo;

    public BookListTopicCard(NativeBasePage nativeBasePage, String evnetCode) {
        super(nativeBasePage, evnetCode);
        // Created up front so that attachView never sees null, even before any data has been
        // parsed.
        topicInfo = new TopicItemInfo();
    }

    @Override
    public void attachView() {
        // Views are fetched under the card root each time the card is attached. The topic root is
        // cast to LinearLayout, so the layout must declare it as one.
        LinearLayout rootView = (LinearLayout) ViewHolder.get(getCardRootView(), R.id.topic_root_view);
        TextView title = (TextView) ViewHolder.get(getCardRootView(), R.id.tv_topic_title);
        TextView intro = (TextView) ViewHolder.get(getCardRootView(), R.id.tv_topic_intro);
        ImageView pic = (ImageView) ViewHolder.get(getCardRootView(), R.id.iv_pic_2);

        title.setText(topicInfo.getTitle());
        intro.setText(topicInfo.getIntro());
        YWImageLoader.loadImage(pic, topicInfo.getPicUrl(), YWImageOptionUtil.getInstance().defaultConfig());

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Link failures, including a missing activity from the event listener, are caught
                // and printed so that the tap is still tracked.
                try {
                    URLCenter.excuteURL(getEvnetListener().getFromActivity(), topicInfo.getQurl());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EventTrackAgent.onClick(v);
            }
        });
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        // A null object fails parsing. Otherwise the result depends on whether TopicItemInfo
        // accepts the parsed fields.
        if (jsonObject == null) {
            return false;
        }
        topicInfo.parse(jsonObject);
        return topicInfo.isValid();
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_single_topic_pic_bottom;
    }
}
