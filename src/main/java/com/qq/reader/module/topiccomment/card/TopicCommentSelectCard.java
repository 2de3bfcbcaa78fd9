/*
 * Shows one entry of a topic picker as a hash-wrapped topic name and reports the choice when it is
 * tapped. parseData reads the name and id from the JSON and rejects entries whose name is empty.
 * setHighlighted must be called before attachView to take effect, turning the name red instead of
 * gray. A tap hands a bundle with function type 0, the name and the id to the card's event
 * listener, stores the pick as a recent topic, and records a stat event.
 */
package com.qq.reader.module.topiccomment.card;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.topiccomment.util.TopicCommentUtil;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

import org.json.JSONObject;

/**
 * 话题选择器 item。
 */
public class TopicCommentSelectCard extends BaseCard {

    private String topicName;
    /**
     * Comes from optLong, so a missing or non-numeric "id" leaves 0.
     */
    private long topicId;
    private boolean highlighted;

    public TopicCommentSelectCard(NativeBasePage bindPage, String position) {
        super(bindPage, position);
    }

    @Override
    public void attachView() {
        View rootView = getCardRootView();
        if (rootView == null) {
            return;
        }
        Resources resources = rootView.getResources();
        TextView topicTv = (TextView) ViewHolder.findCachedView(rootView, R.id.topic_name);
        topicTv.setText(TopicCommentUtil.wrapWithHash(topicName));
        topicTv.setTextColor(highlighted ? resources.getColor(com.xx.pay.R.color.common_color_red500) : resources.getColor(
                com.xx.pay.R.color.common_color_gray900));

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("function_type", 0);
                bundle.putString("aggtopicName", topicName);
                bundle.putLong("id", topicId);
                getEvnetListener().doFunction(bundle);
                // Saved after the listener has handled the selection, using the same name and id
                // that were passed in the bundle.
                TopicCommentUtil.saveRecentTopic(topicName, topicId);
                RDM.stat("event_C347", null, ReaderApplication.getApplicationImp());
                EventTrackAgent.onClick(v);
            }
        });
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        if (jsonObject == null) {
            return false;
        }
        topicName = jsonObject.optString("aggtopicName");
        topicId = jsonObject.optLong("id");
        // Only the name is validated; an entry with a name but no id is still accepted, with id 0.
        return !TextUtils.isEmpty(topicName);
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.topic_select_item_layout;
    }
}
