/*
 * Renders a card listing up to three previous topics from the "data" array of the card's JSON.
 * parseData stores that array and accepts the card only when it is non-empty. attachView then sets
 * the fixed header texts, fills the item container through bindPreviousList, and shows the
 * more-arrow only when there are more topics than fit. bindPreviousList reuses child views by
 * index and calls bindTopicItem on each, which fills one row and wires its tap to the topic detail
 * screen.
 */
package com.qq.reader.module.topiccomment.card;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.StringFormatUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.topiccomment.util.TopicCommentUtil;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.rdm.RDM;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 话题列表卡片，最多展示3条话题。
 */
public class TopicCommentPreviousCard extends BaseCommentCard {

    /**
     * Raw topic array from parseData; it is read again on each attachView, so the rows always
     * reflect the last parsed data.
     */
    private JSONArray previousTopics;

    protected TopicCommentPreviousCard() {
        super(null, null, 0);
    }

    /**
     * An empty or missing array hides the whole container rather than leaving old rows visible.
     */
    private void bindPreviousList(ViewGroup previousContainer, JSONArray previousTopics) {
        if (previousTopics == null || previousTopics.length() == 0) {
            previousContainer.setVisibility(View.GONE);
            return;
        } else {
            previousContainer.setVisibility(View.VISIBLE);
        }
        // Rows are inflated from the hosting activity's context, so the event listener must
        // already be attached when this runs.
        LayoutInflater inflater = LayoutInflater.from(getEvnetListener().getFromActivity());
        // 最多展示3条
        int count = Math.min(previousTopics.length(), 3);
        for (int i = 0; i < count; i++) {
            // Child i is reused when it exists, so rebinding does not add duplicates; it is made
            // visible again because an earlier bind with fewer topics may have hidden it.
            View itemView = previousContainer.getChildAt(i);
            if (itemView == null) {
                itemView = inflater.inflate(R.layout.topic_comment_previous_item_layout, null);
                previousContainer.addView(itemView);
            } else {
                itemView.setVisibility(View.VISIBLE);
            }
            // A non-object entry yields null here, and bindTopicItem then returns without touching
            // that row, which keeps whatever content it showed before.
            bindTopicItem(itemView, previousTopics.optJSONObject(i), false);
        }

        // 隐藏多余的子View
        if (count < previousContainer.getChildCount()) {
            for (int i = count; i < previousContainer.getChildCount(); i++) {
                View extraView = previousContainer.getChildAt(i);
                extraView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills one topic row from its JSON; isNew only switches the title colour between the blue
     * topic colour and gray900.
     */
    private void bindTopicItem(View itemView, JSONObject jsonObject, boolean isNew) {
        if (jsonObject == null || itemView == null) {
            return;
        }
        Resources resources = ReaderApplication.getApplicationImp().getResources();
        ImageView topicImg = (ImageView) ViewHolder.findCachedView(itemView, R.id.topic_img);
        TextView topicTitle = (TextView) ViewHolder.findCachedView(itemView, R.id.topic_title);
        TextView topicIntro = (TextView) ViewHolder.findCachedView(itemView, R.id.topic_intro);
        TextView topicNums = (TextView) ViewHolder.findCachedView(itemView, R.id.topic_nums);
        TextView topicDiscuss = (TextView) ViewHolder.findCachedView(itemView, R.id.topic_discuss);

        final String name = jsonObject.optString("name");
        final String instruction = jsonObject.optString("instruction");
        String showUrl = jsonObject.optString("showUrl");
        final String id = jsonObject.optString("id");
        final int fans = jsonObject.optInt("fans");
        final int discussNum = jsonObject.optInt("discussNum");
        topicTitle.setText(TopicCommentUtil.wrapWithHash(name));
        // The title is capped at 2 lines so that, together with the intro, the text block stays
        // within 3 lines.
        topicTitle.setMaxLines(2);
        topicTitle.setTextColor(isNew ? resources.getColor(R.color.topic_comment_name_blue_color) : resources.getColor(
                com.xx.pay.R.color.common_color_gray900));
        topicIntro.setText(instruction);
        // Line count is only known after layout, so the intro's line budget is computed in a
        // posted runnable: a 1-line title leaves 2 intro lines, a 2-line title leaves 1, and a
        // negative result falls back to 1.
        topicTitle.post(new Runnable() {
            @Override
            public void run() {
                int maxlines = 3 - topicTitle.getLineCount();
                if (maxlines < 0) {
                    maxlines = 1;
                }
                if (topicIntro.getLineCount() != maxlines) {
                    topicIntro.setMaxLines(maxlines);
                }
            }
        });
        // Fan and discussion counts pass through formatCount before going into the localised
        // format strings; missing keys default to 0 through optInt.
        topicNums.setText(resources.getString(R.string.comment_topic_number_info, StringFormatUtil.formatCount(fans)));
        topicDiscuss.setText(resources.getString(R.string.comment_topic_discuss_info,
                StringFormatUtil.formatCount(discussNum)));
        YWImageLoader.loadImage(topicImg, showUrl, YWImageOptionUtil.getInstance().defaultConfig());
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RDM.stat("event_C344", null, ReaderApplication.getApplicationImp());
                // name and id are captured as finals from this row's JSON, so each row's listener
                // opens its own topic even when views are reused.
                JumpActivityUtil.goTopicDetail(getEvnetListener().getFromActivity(), name, id, 7, null);
                EventTrackAgent.onClick(v);
            }
        });
    }

    @Override
    public void attachView() {
        // Nothing is bound until the card's root view exists.
        if (getCardRootView() == null) {
            return;
        }
        Resources resources = ReaderApplication.getApplicationImp().getResources();
        TextView topicTitle = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.topic_title);
        View titleView = ViewHolder.findCachedView(getCardRootView(), R.id.topic_title_view);
        TextView topicSubtitle = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.topic_subtitle);
        topicTitle.setText(R.string.comment_topic_previous_title);
        topicSubtitle.setText(R.string.comment_topic_previous_subtitle);
        LinearLayout previousContainer = (LinearLayout) ViewHolder.findCachedView(getCardRootView(), R.id.topic_container);
        bindPreviousList(previousContainer, previousTopics);

        ImageView moreView = (ImageView) ViewHolder.findCachedView(getCardRootView(), R.id.localstore_moreaction);
        // More than 3 topics means some are not shown, so only then is the arrow shown and the
        // title row made clickable; the click records a stat event.
        if (previousTopics != null && previousTopics.length() > 3) {
            moreView.setVisibility(View.VISIBLE);
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RDM.stat("event_C345", null, ReaderApplication.getApplicationImp());
                    EventTrackAgent.onClick(v);
                }
            });
        } else {
            moreView.setVisibility(View.GONE);
        }
        // The exposure event is sent on every attachView, including rebinds of the same card.
        RDM.stat("event_C343", null, ReaderApplication.getApplicationImp());
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        previousTopics = jsonObject.optJSONArray("data");
        return previousTopics != null && previousTopics.length() > 0;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.topic_comment_pre_layout;
    }
}
