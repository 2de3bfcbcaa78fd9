/*
 * Shows a topic post that failed to send and lets the user resend it with one tap. bindTask copies
 * the content, comment id and times from a PostTopicTask, and setFailedText supplies the message.
 * attachView wires the tap, which hands these values to the event listener as a function request
 * and then drops the task from the failed-task manager. parseData reads nothing, so the card's
 * data comes only from those two setters.
 */
package com.qq.reader.module.sns.fansclub.cards;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.common.readertask.protocol.PostTopicTask;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.sns.bookcomment.imgs.CommentHelper;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.ixlefen.component.businesstask.ReaderTaskFailedManager;
import com.ixlefen.component.task.ReaderTask;

import org.json.JSONException;
import org.json.JSONObject;

public class FansClubFailedTopicCard extends BaseCommentCard {
    private String requestContent;
    private String commentId;
    private long createTime;
    private long lastReplyTime;
    private long bookId;
    private String failedText;
    private PostTopicTask postTopicTask;

    public FansClubFailedTopicCard(NativeBasePage bindPage, String cardId, int type) {
        super(bindPage, cardId, type);
        mDataState = 1001;
    }

    public void setFailedText(String failedText) {
        this.failedText = failedText;
    }

    /**
     * Only a PostTopicTask is taken; a null or other task leaves the fields unchanged, so the tap
     * handler's book id and content check then skips the resend.
     */
    public void bindTask(ReaderTask task, long bookId) {
        if (task != null) {
            if (task instanceof PostTopicTask) {
                this.postTopicTask = (PostTopicTask) task;
                requestContent = postTopicTask.getRequestContent();
                commentId = postTopicTask.getCommentId();
                createTime = postTopicTask.getCreateTime();
                lastReplyTime = postTopicTask.getLastReplyTime();
                this.bookId = bookId;
            }
        }
    }

    @Override
    public void attachView() {
        getCardRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The resend runs only with a non-zero book id and non-empty content; the tap is
                // tracked either way.
                if (bookId != 0 && !TextUtils.isEmpty(requestContent)) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("function_type", 5);
                    // When a comment id exists, the stored JSON content is passed with the id and
                    // times to CommentHelper.checkArgs and serialized again. requestContent is
                    // overwritten, so a later tap starts from the updated text. If the content is
                    // not valid JSON, the exception is printed and the unchanged text is sent.
                    if (!TextUtils.isEmpty(commentId)) {
                        try {
                            JSONObject jSONObject = new JSONObject(requestContent);
                            CommentHelper.checkArgs(jSONObject, commentId, createTime, lastReplyTime);
                            requestContent = jSONObject.toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    bundle.putString("PARA_TYPE_TOPIC_CONTENT", requestContent);
                    bundle.putLong("URL_BUILD_PERE_BOOK_ID", bookId);
                    bundle.putString("KEY_TASK_KEY", postTopicTask.getTaskKey());
                    getEvnetListener().doFunction(bundle);
                    // The task is removed from the failed-task manager only after the resend
                    // request has been handed to the listener.
                    if (postTopicTask != null) {
                        Logger.d("cache", " remove " + postTopicTask.getTaskKey());
                        ReaderTaskFailedManager.getInstance().removeTask(postTopicTask);
                    }
                }
                EventTrackAgent.onClick(view);
            }
        });

        // Without a failed text, the layout's own text in card_failedtopic_text is left as it is.
        if (!TextUtils.isEmpty(failedText)) {
            TextView contentTxt = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.card_failedtopic_text);
            contentTxt.setText(failedText);
        }
    }

    @Override
    public int getResLayoutId() {
        return R.layout.localstore_card_failedtopic;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        return true;
    }
}
