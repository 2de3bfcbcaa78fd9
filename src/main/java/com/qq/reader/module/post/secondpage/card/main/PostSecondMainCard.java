/*
 * Acts as the presenter for the main post card. The injected model parses the card JSON and holds
 * its state, the injected view renders it, and this class turns taps into model calls, view
 * updates and event-listener functions. The constructor registers the card with the view so the
 * view can call onUrlClick, onAvatarClick and onAgreeClick. attachView must run after parseData
 * has succeeded, because it reads model state that parsing creates.
 */
package com.qq.reader.module.post.secondpage.card.main;

import android.os.Bundle;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.post.secondpage.PostUser;

import org.json.JSONObject;

/**
 * des 主帖Card
 */
public class PostSecondMainCard extends BaseCommentCard implements PostSecondMainContract.IPostPresenter {
    private PostSecondMainContract.IPostModel model;
    private PostSecondMainContract.IPostView view;

    public PostSecondMainCard(NativeBasePage bindPage, String cardId, int cardType,
                              PostSecondMainContract.IPostModel model,
                              PostSecondMainContract.IPostView view) {
        super(bindPage, cardId, cardType);
        this.model = model;
        this.view = view;

        view.setPresenter(this);
    }

    @Override
    public int getResLayoutId() {
        return view.getLayoutId();
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        return model.parseResponse(jSONObject);
    }


    /**
     * Asks the host, through a function_type 5 bundle, to open the reply input for the main post;
     * returns false without doing anything when the model has no user.
     */
    public boolean openReply() {
        if (model.getUser() == null) {
            return false;
        }

        Bundle bundle = new Bundle();

        bundle.putInt("function_type", 5);

        // getUserType gives 2 when the logged-in account matches the poster and 1 otherwise.
        bundle.putInt("REPLY_STATUS", model.getUserType());
        bundle.putInt("CTYPE", getCardType());
        bundle.putString("REPLY_ID", model.getNoteId());
        bundle.putString("REPLY_USER_NAME", model.getUser().getNickname());
        bundle.putString("REPLY_UID", model.getUser().getUid());
        bundle.putString("BID", String.valueOf(model.getBid()));
        bundle.putString("COMMENT_ID", model.getCommentId());
        bundle.putInt("REPLY_TYPE", 1);

        int[] xy = new int[2];
        // The position is the bottom edge of the card in window coordinates: a top of 300 and a
        // height of 200 send 500. The key is left out when the root view is null.
        if (getCardRootView() != null) {
            getCardRootView().getLocationInWindow(xy);
            bundle.putInt("PARA_TYPE_REPLY_CARD_POSITION", xy[1] + getCardRootView().getHeight());
        }

        getEvnetListener().doFunction(bundle);

        return true;
    }

    @Override
    public void onAvatarClick() {
        // Only continues when the model's visitor flag is set, and then opens a page only for
        // users marked as authors.
        if (!model.isVisitor()) {
            return;
        }

        PostUser user = model.getUser();
        if (user != null && user.isAuthor()) {
            JumpActivityUtil.goAuthorPage(getEvnetListener().getFromActivity(), user.getAuthorId(), "", "", null);
        }
    }

    @Override
    public void onUrlClick() {
        try {
            URLCenter.excuteURL(getEvnetListener().getFromActivity(), model.getUrl(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void attachView() {
        view.bindRootView(getCardRootView());
        view.bindActivity(getEvnetListener().getFromActivity());
        view.bindUser(model.getUser());
        // The poster is passed as the reply-to argument, both quote users are null, and desc fills
        // the quote content slot.
        view.bindContent(model.getUser(), null, model.getContent(), null, model.getDesc());

        view.updateAgreeState(model.getAgreeCount(), model.isAgreed());
    }

    @Override
    public void onAgreeClick() {
        if (!LoginManager.isLogin()) {
            // When the user is not logged in, a login follow-up task reruns this method if login
            // returns jumpTo 1; the host activity must be a ReaderBaseActivity or the cast fails.
            ILoginNextTask mTask = new ILoginNextTask() {
                @Override
                public void onNextStep(int jumpTo) {
                    if (jumpTo == 1) {
                        onAgreeClick();
                    }
                }
            };
            final ReaderBaseActivity readerBaseActivity = (ReaderBaseActivity) getEvnetListener().getFromActivity();
            readerBaseActivity.setLoginNextTask(mTask);
            readerBaseActivity.startLogin();
            return;
        }

        if (model.isAgreed()) {
            view.showAlreadyAgreed();
            return;
        }

        // Shows the increased count at once. model.agree then increments its own count, and the
        // callbacks repaint from that model value on the UI thread, so success shows the model's
        // final count and failure restores the rolled-back count.
        view.setAgreeCount(model.getAgreeCount() + 1);

        model.agree(new PostSecondMainContract.IPostModel.DoAgreeCallback() {
            @Override
            public void onSuccess() {
                getEvnetListener().getFromActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.updateAgreeState(model.getAgreeCount(), true);
                    }
                });
            }

            @Override
            public void onFailed(int code, String msg) {
                getEvnetListener().getFromActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.restoreAgreeCount(model.getAgreeCount());
                    }
                });
            }
        });
    }
}
