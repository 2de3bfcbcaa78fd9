/*
 * Topic-page variant of the book-club comment card. It reuses the parent's rendering and inherited
 * fields (commentId, replyCount, topicBean, bookId, user). It swaps in a click handler that logs
 * event_C337 and opens the comment detail page, or shows a "sending" toast when the comment has no
 * id yet. The reply area is wired to the same handler. parseData stores the top flag before
 * delegating to the parent.
 */
package com.qq.reader.module.topiccomment.card;

import android.view.View;

import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.impl.BookClubTopicCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.ReaderToast;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TopicCommentBookClubCard extends BookClubTopicCard {
    /**
     * Read from the "top" key with optInt, so it is 0 when the key is missing.
     */
    private int top;

    public TopicCommentBookClubCard(NativeBasePage bindPage, String cardId, int cardType) {
        super(bindPage, cardId, 1005, cardType);
    }

    @Override
    public void attachView() {
        super.attachView();
        // The reply area may be absent from the layout, hence the null check. When it is present
        // it shares the inherited clickListener.
        View replyLayout = ViewHolder.findCachedView(getCardRootView(), com.xx.reader.R.id.reply_clicklayout);
        if(replyLayout != null) {
            replyLayout.setOnClickListener(clickListener);
        }
    }

    @Override
    protected View.OnClickListener createClickListener() {
        View.OnClickListener startTopicDetailActivity = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null or empty commentId shows the comment_sending toast instead of navigating.
                if (commentId != null && commentId.length() > 0) {
                    int type = getCardType();
                    // True only when the tapped view is the reply area and replyCount > 0. Tapping
                    // the reply area with 0 replies opens the detail as a plain comment.
                    boolean isreply = view.getId() == com.xx.reader.R.id.reply_clicklayout && replyCount > 0 ? true : false;

                    Map<String, String> dataMap = new HashMap<>();
                    // topic_id and commit_id are added only when topicBean exists. Otherwise the
                    // event is still sent, with an empty map.
                    if (topicBean!=null){
                        dataMap.put("topic_id", String.valueOf(topicBean.getTopicId()));
                        dataMap.put("commit_id", commentId);
                    }
                    RDM.stat("event_C337", dataMap, ReaderApplication.getApplicationImp());

                    // Passes the card type, the author's uid and the fixed request code 20100
                    // along with the book and comment ids.
                    JumpActivityUtil.goCommentDetail(getEvnetListener().getFromActivity(), bookId, commentId, type, user.uid, 2, 20, isreply, 0, new JumpActivityParameter().setRequestCode(20100));
                } else {
                    ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), ReaderApplication.getApplicationImp().getResources().getString(com.xx.reader.R.string.comment_sending), 0).show();
                }
                EventTrackAgent.onClick(view);
            }
        };
        return startTopicDetailActivity;
    }

    @Override
    protected boolean isReplyEnabled() {
        return false;
    }

    @Override
    public int getResLayoutId() {
        return com.xx.reader.R.layout.topic_bookclubitem;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) {
        // top is stored before the parent parses, so it is kept whatever the parent returns.
        top = jsonObject.optInt("top");
        return super.parseData(jsonObject);
    }
}
