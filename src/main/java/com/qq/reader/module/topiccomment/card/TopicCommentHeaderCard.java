/*
 * Topic page header. parseData copies the topic's name, instruction, urls, id, fan count and
 * discussion count out of the JSON. attachView binds a bold title, the intro text, a discussion
 * line and a rounded thumbnail from those fields. parseData therefore has to run before
 * attachView. getTitle, getIntro and getShowUrl expose parsed values to other code.
 */
package com.qq.reader.module.topiccomment.card;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.utils.StringFormatUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.imageloader.RequestOptionsConfig;
import com.ixlefen.component.imageloader.YWImageLoader;

import org.json.JSONObject;

/**
 * 话题的头部的card，包含头图，话题说明等
 */
public class TopicCommentHeaderCard extends BaseCommentCard {

    private String title;
    private String intro;//说明
    private String bgUrl;
    private String topicId;
    private int fansCount;
    private int discussNum;
    private String showUrl;
    private String showTime;
    private String thumbnailUrl;//头图url；

    public TopicCommentHeaderCard(NativeBasePage bindPage, String cardId, int cardType) {
        super(bindPage, cardId, cardType);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.topic_comment_new_header_layout;
    }

    public String getIntro() {
        return intro;
    }

    public String getTitle() {
        return title;
    }

    public String getShowUrl() {
        return showUrl;
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        // optString returns "" for missing keys, so every String field is non-null after parsing,
        // and optInt leaves the counts at 0.
        title = json.optString("name");
        intro = json.optString("instruction");
        bgUrl = json.optString("bgUrl");
        topicId = json.optString("id");
        fansCount = json.optInt("fans");
        discussNum = json.optInt("discussNum");
        showUrl = json.optString("showUrl");
        showTime = json.optString("showtime");
        thumbnailUrl = json.optString("thumbnailUrl");
        return true;
    }

    @Override
    public void attachView() {
        // Without a root view there is nothing to bind into.
        if (getCardRootView() == null) {
            return;
        }
        Resources r = ReaderApplication.getApplicationImp().getResources();

        ImageView ivTopic = ViewHolder.findCachedView(getCardRootView(), R.id.topic_header_image);
        TextView tvTopicTitle = ViewHolder.findCachedView(getCardRootView(), R.id.topic_header_title);
        // The bold typeface is reapplied on every bind rather than coming from the layout.
        tvTopicTitle.setTypeface(Typeface.DEFAULT_BOLD);
        TextView tvTopicDiscuss = ViewHolder.findCachedView(getCardRootView(), R.id.topic_header_discuss);
        TextView tvTopicIntro = ViewHolder.findCachedView(getCardRootView(), R.id.topic_header_intro);

        tvTopicTitle.setText(title);
        tvTopicIntro.setText(intro);
        // With no discussions, the showtime text replaces the count line. For example, discussNum
        // 0 shows showTime, while 1200 shows comment_topic_discuss_info filled with
        // formatCount(1200).
        if (discussNum == 0) {
            tvTopicDiscuss.setText(showTime);
        } else {
            tvTopicDiscuss.setText(r.getString(R.string.comment_topic_discuss_info, StringFormatUtil.formatCount(discussNum)));
        }
        // The thumbnail uses the default image options with a 2dp corner radius converted to
        // pixels.
        YWImageLoader.displayImageWithConfig(ivTopic, thumbnailUrl, RequestOptionsConfig.getDefault().toBuilder().setRadius(YWCommonUtil.dpToPx(2.0F)).build());
    }
}
