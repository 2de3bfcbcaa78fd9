/*
 * Groups the three interfaces of the reply card: the view receives rendering calls, the presenter
 * receives the view's taps, and the model holds one parsed reply and makes an asynchronous like
 * request. PostSecondReplyCard is the presenter and PostSecondReplyModel is the model.
 */
package com.qq.reader.module.post.secondpage.card.reply;

import android.app.Activity;
import android.view.View;

import androidx.annotation.Nullable;

import com.qq.reader.module.post.secondpage.PostUser;

import org.json.JSONObject;

/**
 * 这里存放契约类，用于统一定义MVP模块的各部分接口类。
 */
public class PostSecondReplyContract {

    public interface IPostView<T> {
        void setPresenter(T presenter);
        int getLayoutId();
        void setActivity(Activity activity);
        void setRootView(View rootView);
        void bindUser(PostUser user);
        void bindReplyContent(PostUser user, @Nullable PostUser replyUser, String text);
        void bindQuote(PostUser quoteAuthor, @Nullable PostUser quoteReplyUser, String quoteText);
        void showQuoteDeleted();
        void bindAgree(int agreeCount, boolean isAgreed);
        void showAgreeSuccess(int agreeCount);
        void showAgreeFailed(int agreeCount);
        void showAlreadyAgreed();
        void updateFooter();
        void resetContent();
        void showTip(String tip);
        void setTimestamp(long timestamp);
    }

    public interface IPostPresenter {
        void onAvatarClick();
        void onAgreeClick();
        void onReplyClick();
        void onCommentClick();
    }

    public interface IPostModel {
        boolean parseReply(JSONObject jSONObject);
        @Nullable
        PostUser getReplyUser();
        @Nullable
        PostUser getParentUser();
        String getReplyContent();
        @Nullable
        PostUser getQuoteAuthor();
        @Nullable
        PostUser getQuoteReplyUser();
        String getQuoteContent();
        int getLikeCount();
        boolean isAgreed();
        boolean hasAuthor();
        String getReplyId();
        String getCommentId();

        long getTimestamp();

        /** The reply's floor in the post's thread. */
        int getFloorIndex();

        /**
         * PostSecondReplyCard handles types 1 to 4; for any other type it binds only the reply
         * content.
         */
        int getReplyType();
        /**
         * PostSecondReplyModel returns 2 when the logged-in user wrote the reply and 1 otherwise.
         */
        int getReplyStatus();
        /**
         * Values 1 and 2 make the card show a tip instead of the reply.
         */
        int getShowMode();

        int getReplyUniqueId();

        long getPostId();

        void doAgree(DoAgreeCallback cb);

        /**
         * For each network result PostSecondReplyModel calls one of these, passing -1 for
         * connection and parse errors and the server's code otherwise.
         */
        interface DoAgreeCallback{
            void onFailed(int code, String msg);
            void onSuccess();
        }
    }
}
