/*
 * List item showing a topic's name, its instruction text and a discussion line. parseData only
 * keeps the raw JSON, and bindView parses it at attach time. bindView stores name and topicId for
 * the stats tag and the tap handler. The intro is stripped by ReplyUtil, styled by Html.fromHtml,
 * and passed through EmoUtils to render emoticons at the intro's text size.
 */
package com.qq.reader.module.topiccomment.card;

import android.content.res.Resources;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.common.emotion.EmoUtils;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.StringFormatUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.sns.reply.util.ReplyUtil;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.model.DefaultItemStat;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;

import org.json.JSONObject;

public class TopicCommentIntroCard extends BaseCard {

    private String name;
    private String topicId;
    /**
     * Raw JSON kept by parseData and re-read on each attach.
     */
    private JSONObject data;
    RelativeLayout itemLayout;
    private CharSequence content;

    public TopicCommentIntroCard(NativeBasePage bindPage, String cardId) {
        super(bindPage, cardId);
    }

    private void bindView(View view, JSONObject data) {
        // With no data or no view nothing is bound, and name and topicId keep their earlier
        // values.
        if(data == null || view == null) {
            return;
        }
        Resources r = ReaderApplication.getApplicationImp().getResources();

        TextView tvTopicTitle = ViewHolder.findCachedView(view,R.id.topic_list_item_title);
        TextView tvTopicIntro = ViewHolder.findCachedView(view,R.id.topic_list_item_intro);
        TextView tvTopicDiscuss = ViewHolder.findCachedView(view,R.id.topic_list_item_discuss);

        name = data.optString("name");
        String intro = data.optString("instruction");
        data.optString("showUrl");
        topicId = data.optString("id");
        data.optInt("fans");
        int discussNum = data.optInt("discussNum");
        String showTime = data.optString("showtime");


        tvTopicTitle.setText(name);
        // ReplyUtil.stripHtml runs before Html.fromHtml, and the styled result is kept in content.
        content = Html.fromHtml(ReplyUtil.stripHtml(intro));

        tvTopicIntro.setText(EmoUtils.parseEmo(ReaderApplication.getApplicationImp(), content, tvTopicIntro.getTextSize()));
        // Zero discussions shows showtime instead. For example, discussNum 0 shows showTime, while
        // 1200 shows formatCount(1200) in comment_topic_discuss_info.
        if(discussNum == 0) {
            tvTopicDiscuss.setText(showTime);
        } else {
            tvTopicDiscuss.setText(r.getString(R.string.comment_topic_discuss_info, StringFormatUtil.formatCount(discussNum)));
        }
    }

    @Override
    public void attachView() {
        if(getCardRootView() == null) {
            return;
        }
        itemLayout = (RelativeLayout) ViewHolder.findCachedView(getCardRootView(), R.id.topic_comment_new_intro_item_layout);
        // Binding runs before the stats tag and the listener so that topicId and name are already
        // set.
        bindView(getCardRootView(), data);

        // Unlike the hot-comment card, this card puts the "topicid" stats tag on the root view,
        // not on the item layout.
        StatisticsBinder.bindStatistical(getCardRootView(), new DefaultItemStat("topicid",topicId));

        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //跳转话题详情
                JumpActivityUtil.goTopicDetail(getEvnetListener().getFromActivity(), name, topicId, 8, null);
                // The tap opens the topic detail with the parsed name and id and the literal 8,
                // then records the click.
                EventTrackAgent.onClick(v);
            }
        });
    }

    @Override
    public int getResLayoutId() {
        return R.layout.topic_comment_intro_layout;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        // Stores the object without checking it and reports success.
        data = jsonObject;
        return true;
    }
}
