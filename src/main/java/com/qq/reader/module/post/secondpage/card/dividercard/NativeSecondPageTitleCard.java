/*
 * Title card between the main post and the reply floors. It shows a fixed title and the reply
 * count as a subtitle, and callers adjust that count with increaseReplyCount and
 * decreaseReplyCount.
 */
package com.qq.reader.module.post.secondpage.card.dividercard;

import android.view.View;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.R;

import org.json.JSONObject;

/**
 * 用于划分主帖和楼层帖的标题卡片
 */
public class NativeSecondPageTitleCard extends BaseCommentCard {
    private int replyCount;

    public NativeSecondPageTitleCard(NativeBasePage bindPage, int replyCount) {
        super(bindPage, "", 0);

        this.replyCount = replyCount;

        setRightText("REPLY_TITLE");
        mDataState = 1001;
    }

    /**
     * Neither method bounds the count or refreshes the view; the change shows on the next
     * attachView.
     */
    public void increaseReplyCount() {
        replyCount++;
    }

    public void decreaseReplyCount() {
        replyCount--;
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        return false;
    }

    @Override
    public void attachView() {
        UnifyCardTitle title = (UnifyCardTitle) ViewHolder.findCachedView(getCardRootView(), R.id.tv_comment_all_reply);

        title.setTitle("全部回复");
        // A count of 12 gives the subtitle "(12)"; zero or a negative count clears the subtitle.
        if (replyCount > 0) {
            title.setSubTitle(String.format("(%s)", replyCount));
        } else {
            title.setTitle("全部回复");
            title.setSubTitle("");
        }
        title.setRightPartVisibility(View.GONE);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.post_crowdfunding_title_layout;
    }
}
