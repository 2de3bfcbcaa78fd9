/*
 * Promotes one hot topic. parseData keeps the topic's name, instruction, image url, id, fan count
 * and discussion count. attachView fills the fixed heading strings, the topic title, either the
 * image or the text intro, and two count lines. Each bind logs event_C341 and installs a tap
 * handler that logs event_C342 and opens the topic detail page. hideGuideIfNeeded hides the guide
 * view only when needGuide is true, and it also clears the stored topic-guide setting.
 */
package com.qq.reader.module.topiccomment.card;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.appconfig.Config;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.StringFormatUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.rdm.RDM;

import org.json.JSONObject;

public class TopicCommentHotCard extends BaseCommentCard {

    private String title;
    private String desc;
    private String imgUrl;
    private String topicId;
    private int topicNum;
    private int discussNum;
    /**
     * Gates hideGuideIfNeeded: while this is false, that method returns at once.
     */
    private boolean needGuide;

    /**
     * Passes a null page and card id to the parent.
     */
    protected TopicCommentHotCard() {
        super(null, null, 0);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.topic_comment_hot_layout;
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        title = json.optString("name");
        desc = json.optString("instruction");
        imgUrl = json.optString("showUrl");
        topicId = json.optString("id");
        topicNum = json.optInt("fans");
        discussNum = json.optInt("discussNum");
        return true;
    }

    private void hideGuide() {
        // The stored setting is cleared before the view lookup, so it is turned off even when the
        // guide view is missing.
        Config.GuideConfig.setShowTopicGuide(false);
        View guide = ViewHolder.findCachedView(getCardRootView(), R.id.topic_guide);
        if (guide != null) {
            guide.setVisibility(View.GONE);
        }
    }

    public void hideGuideIfNeeded() {
        if (!needGuide) {
            return;
        }
        hideGuide();
    }

    @Override
    public void attachView() {
        if (getCardRootView() == null) {
            return;
        }
        Resources r = ReaderApplication.getApplicationImp().getResources();
        TextView tvTitle = ViewHolder.findCachedView(getCardRootView(), R.id.topic_title);
        TextView tvTitleMore = ViewHolder.findCachedView(getCardRootView(), R.id.topic_subtitle);
        TextView tvTopicTitle = ViewHolder.findCachedView(getCardRootView(), R.id.topic_name);
        TextView tvTopicIntro = ViewHolder.findCachedView(getCardRootView(), R.id.topic_desc);
        ImageView ivTopic = ViewHolder.findCachedView(getCardRootView(), R.id.topic_img);
        TextView tvTopicNums = ViewHolder.findCachedView(getCardRootView(), R.id.topic_nums);
        TextView tvTopicDiscuss = ViewHolder.findCachedView(getCardRootView(), R.id.topic_discuss);
        tvTitle.setText(R.string.comment_topic_hot_title);
        tvTitleMore.setText(R.string.comment_topic_hot_subtitle);
        tvTopicTitle.setText(title);
        // imgUrl picks the body. An empty url shows desc and hides the image; otherwise the image
        // shows and the text hides. Both branches set both visibilities, so a rebind with other
        // data leaves no stale view showing.
        if (TextUtils.isEmpty(imgUrl)) {
            tvTopicIntro.setVisibility(View.VISIBLE);
            tvTopicIntro.setText(desc);
            ivTopic.setVisibility(View.GONE);
        } else {
            tvTopicIntro.setVisibility(View.GONE);
            ivTopic.setVisibility(View.VISIBLE);
            YWImageLoader.displayImageWithConfig(ivTopic, imgUrl, YWImageOptionUtil.getInstance().defaultConfig());
        }
        // The "fans" value is shown through comment_topic_number_info, and both counts are
        // shortened by formatCount.
        tvTopicNums.setText(r.getString(R.string.comment_topic_number_info, StringFormatUtil.formatCount(topicNum)));
        tvTopicDiscuss.setText(r.getString(R.string.comment_topic_discuss_info, StringFormatUtil.formatCount(discussNum)));

        getCardRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RDM.stat("event_C342", null, ReaderApplication.getApplicationImp());
                // title and topicId are read at tap time, and the literal 6 is passed with them.
                JumpActivityUtil.goTopicDetail(getEvnetListener().getFromActivity(), title, topicId, 6, null);
                EventTrackAgent.onClick(v);
            }
        });

        // The impression event is logged on every attachView call, not once per card.
        RDM.stat("event_C341", null, ReaderApplication.getApplicationImp());
    }
}
