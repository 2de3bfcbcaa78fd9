/*
 * Declares the model, view and presenter roles for the main post card, which PostSecondMainCard
 * ties together by acting as the presenter.
 */
package com.qq.reader.module.post.secondpage.card.main;

import android.app.Activity;
import android.view.View;

import androidx.annotation.Nullable;

import com.qq.reader.module.post.secondpage.PostUser;

import org.json.JSONObject;

public class PostSecondMainContract {

    /**
     * 主帖数据模型
     */
    public interface IPostModel {
        /**
         * Called after the model has already updated or rolled back its agreed state and count, so
         * handlers can read the model directly.
         */
        interface DoAgreeCallback {
            void onSuccess();

            void onFailed(int code, String msg);
        }

        boolean parseResponse(JSONObject jSONObject);

        String getNoteId();

        @Nullable
        PostUser getUser();

        String getContent();

        boolean isVisitor();

        int getUserType();

        boolean isAgreed();

        int getAgreeCount();

        String getCommentId();

        long getBid();

        void agree(DoAgreeCallback callback);

        String getUrl();

        String getDesc();
    }

    /**
     * 主帖视图
     */
    public interface IPostView<T> {

        void bindUser(PostUser user);

        /**
         * PostSecondMainCard passes the poster as replyTo, null for both quote users and the
         * crowdfunding desc as quoteContent.
         */
        void bindContent(PostUser replyTo, PostUser quoteFrom, String replyContent, PostUser quoteInfo, String quoteContent);

        void bindActivity(Activity activity);

        void bindRootView(View rootView);

        /**
         * T is the presenter type; PostSecondMainCard uses the raw type and passes itself.
         */
        void setPresenter(T presenter);

        void updateAgreeState(int agreeCount, boolean agreed);

        void setAgreeCount(int count);

        void showAlreadyAgreed();

        void restoreAgreeCount(int count);

        int getLayoutId();
    }

    /**
     * 主帖交互，由Card实现
     */
    public interface IPostPresenter {
        void onUrlClick();

        void onAvatarClick();

        void onAgreeClick();
    }
}
