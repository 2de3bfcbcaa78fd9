/*
 * Holds one reply parsed from JSON by an injected parser, plus the book id and comment id given at
 * construction. parseReply has to run first, since every getter except getPostId and getCommentId
 * reads the parsed reply. doAgree changes the reply's like state before it queues the praise task,
 * and undoes that change when the request fails.
 */
package com.qq.reader.module.post.secondpage.card.reply;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.post.secondpage.PostUser;
import com.qq.reader.module.post.secondpage.ReplyPost;
import com.qq.reader.module.post.secondpage.task.PostCommentPraiseTask;
import com.qq.reader.utils.UinUtil;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ReaderTaskHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回复卡片的Model，负责解析数据与点赞请求。
 */
public class PostSecondReplyModel implements PostSecondReplyContract.IPostModel {

    private ReplyPost replyPost;
    private long bookId;
    private String commentId;
    private ReplyModelParser parser;

    public PostSecondReplyModel(long bookId, String commentId, ReplyModelParser parser){
        this.bookId = bookId;
        this.commentId = commentId;
        this.parser = parser;
    }

    @Override
    public long getPostId() {
        return bookId;
    }

    @Override
    public boolean parseReply(JSONObject jObj) {
        // The parsed reply is stored even when the checks below fail, so getters still read it
        // after a false return.
        replyPost = parser.parse(jObj);
        // Parsing fails on an empty comment id, a book id of 0, a null parse result or a reply
        // without an author.
        if(TextUtils.isEmpty(commentId) || bookId == 0 || replyPost == null || replyPost.getAuthor() == null) {
            return false;
        }
        return true;
    }

    @Override
    public boolean hasAuthor() {
        return replyPost.hasAuthor();
    }

    @Override
    public int getReplyStatus() {
        // Compares the login uin, ignoring case, with the decoded author uid: 2 for the user's own
        // reply, 1 for anyone else's.
        return LoginManager.getLoginUser().getUin().equalsIgnoreCase(UinUtil.decode(replyPost.getAuthor().getUid())) ? 2 : 1;
    }

    @Override
    public String getQuoteContent() {
        // The quote getters return null when the reply has no quote.
        ReplyPost.QuoteReplyPost quote = replyPost.getQuote();
        if(quote != null)
            return quote.getContent();
        return null;
    }

    @Override
    @Nullable
    public PostUser getReplyUser() {
        return replyPost.getAuthor();
    }

    @Override
    public String getReplyId() {
        return replyPost.getReplyId();
    }

    @Override
    public int getLikeCount() {
        return replyPost.getAgreeCount();
    }

    @Override
    public boolean isAgreed() {
        return replyPost.isAgreed();
    }

    @Override
    public String getReplyContent() {
        return replyPost.getContent();
    }

    @Override
    public String getCommentId() {
        return commentId;
    }

    @Override
    public int getReplyType() {
        // The reply's level serves as the reply type that the card switches on.
        return replyPost.getLevel();
    }

    /**
     * The model is changed optimistically before the request: the reply is marked liked and its
     * count goes up by one, so 5 becomes 6 at once.
     */
    @Override
    public void doAgree(DoAgreeCallback cb) {
        // 更新赞数据模型
        replyPost.setAgreed(true);
        replyPost.setAgreeCount(replyPost.getAgreeCount() + 1);

        // Each failure branch undoes both changes before reporting, so the card can show the
        // model's count right away.
        PostCommentPraiseTask postCommentPraiseTask = new PostCommentPraiseTask(bookId, replyPost.getReplyId(), 0, new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception exc) {
                replyPost.setAgreed(false);
                replyPost.setAgreeCount(replyPost.getAgreeCount() - 1);
                cb.onFailed(-1, "");
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String str, long j) {
                try {
                    int result = new JSONObject(str).optInt("code");
                    // Code 0 keeps the optimistic state. Code 1 keeps the liked flag but brings
                    // the count back down, 6 back to 5, and still reports success. Any other code
                    // undoes both changes and is passed to onFailed.
                    if (result == 0) {
                        cb.onSuccess();
                        return;
                    } else if (result == 1) {
                        replyPost.setAgreeCount(replyPost.getAgreeCount() - 1);
                        cb.onSuccess();
                        return;
                    } else {
                        replyPost.setAgreed(false);
                        replyPost.setAgreeCount(replyPost.getAgreeCount() - 1);
                        cb.onFailed(result, "");
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached only when the response is not valid JSON; the like is rolled back and
                // reported as -1.
                replyPost.setAgreed(false);
                replyPost.setAgreeCount(replyPost.getAgreeCount() - 1);
                cb.onFailed(-1, "");
            }
        });
        // The task is queued, and the listener runs when it completes.
        ReaderTaskHandler.getInstance().addTask(postCommentPraiseTask);
    }

    @Override
    public int getShowMode() {
        return replyPost.getShowMode();
    }

    @Nullable
    @Override
    public PostUser getQuoteReplyUser() {
        ReplyPost.QuoteReplyPost quote = replyPost.getQuote();
        if(quote != null)
            return quote.getReplyTo();
        return null;
    }

    @Nullable
    @Override
    public PostUser getParentUser() {
        return replyPost.getReplyTo();
    }

    @Override
    public int getReplyUniqueId() {
        // The card uses this id as its layout type and for equals.
        return replyPost.getId();
    }

    @Nullable
    @Override
    public PostUser getQuoteAuthor() {
        ReplyPost.QuoteReplyPost quote = replyPost.getQuote();
        if(quote != null)
            return quote.getAuthor();
        return null;
    }

    @Override
    public long getTimestamp() {
        return replyPost.getTime();
    }

    @Override
    public int getFloorIndex() {
        return replyPost.getFloorIndex();
    }

    /**
     * Builds a ReplyPost from a response root; parseReply treats a null result as failure.
     */
    public interface ReplyModelParser{
        ReplyPost parse(JSONObject jsonRoot);
    }
}
