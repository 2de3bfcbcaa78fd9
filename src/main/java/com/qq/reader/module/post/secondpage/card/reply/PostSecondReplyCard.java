/*
 * Presenter for one reply card on the post's second page: it fills its model in parseData and
 * pushes that model into the view in attachView. The constructor registers the card with the view,
 * so taps on the avatar, like, reply and comment controls come back here. A like tap updates the
 * view before the request finishes, then settles the view on the UI thread from the model's
 * callback. Reply and comment taps check login and then send a Bundle to the page's event
 * listener. Card identity in equals comes from getLayoutType, which is the reply's unique id.
 */
package com.qq.reader.module.post.secondpage.card.reply;

import android.os.Bundle;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.monitor.Log;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.post.secondpage.PostUser;

import org.json.JSONObject;

/**
 * 负责添加逻辑层
 */
public class PostSecondReplyCard extends BaseCommentCard implements PostSecondReplyContract.IPostPresenter {

    private PostSecondReplyContract.IPostModel model;
    private PostSecondReplyContract.IPostView view;

    public PostSecondReplyCard(NativeBasePage page, String itemType, int layoutType,
                           PostSecondReplyContract.IPostModel model,
                           PostSecondReplyContract.IPostView view) {
        super(page, itemType, layoutType);
        this.model = model;
        this.view = view;
        // Done in the constructor so the view's click handlers already have a presenter when
        // attachView binds them.
        view.setPresenter(this);
    }

    /**
     * Packs the reply context into a Bundle and hands it to the page's event listener; it returns
     * false and sends nothing when the model has no reply user.
     */
    private boolean sendReplyEvent(boolean isComment){

        int postOrParaType;
        String replyUserName, replyUid, bid;
        int[] location = new int[2];
        Bundle dataForAction;

        if(model.getReplyUser() == null){
            return false;
        }
        dataForAction = new Bundle();

        // isComment true gives function type 10 and false gives 5; onReplyClick passes true and
        // onCommentClick passes false.
        postOrParaType = isComment ? 10 : 5;
        replyUserName = model.getReplyUser().getNickname();
        replyUid = model.getReplyUser().getUid();
        bid = String.valueOf(model.getPostId());
        dataForAction.putInt("function_type", postOrParaType);
        dataForAction.putInt("REPLY_STATUS", model.getReplyStatus());
        dataForAction.putInt("CTYPE", getCardType());
        dataForAction.putString("REPLY_ID", model.getReplyId());
        dataForAction.putString("REPLY_USER_NAME", replyUserName);
        dataForAction.putString("REPLY_UID", replyUid);
        dataForAction.putString("BID", bid);
        dataForAction.putString("COMMENT_ID", model.getCommentId());
        dataForAction.putInt("REPLY_TYPE", 1);
        // The position is the card's bottom edge in window coordinates: a top of 800px and a
        // height of 200px give 1000. It is omitted when the card has no root view.
        if (getCardRootView() != null) {
            getCardRootView().getLocationInWindow(location);
            dataForAction.putInt("PARA_TYPE_REPLY_CARD_POSITION", location[1] + getCardRootView().getHeight());
        }
        getEvnetListener().doFunction(dataForAction);
        return true;
    }

    @Override
    public void onAvatarClick() {
        // Jumps to the author page only when the model reports an author and the reply user is
        // flagged as one; otherwise the tap does nothing.
        if(model.hasAuthor()){
            PostUser replyUser = model.getReplyUser();
            if(replyUser!=null && replyUser.isAuthor()) {
                JumpActivityUtil.jumpToAuthorPage(getEvnetListener().getFromActivity(), replyUser.getAuthorId(), "", "", null);
            }
        }
    }

    @Override
    public void attachView() {
        view.setActivity(getEvnetListener().getFromActivity());
        view.setRootView(getCardRootView());
        // Show modes 1 and 2 render a tip line instead of the reply; any other mode binds the full
        // reply.
        switch (model.getShowMode()) {
            case 1:
                view.showTip("查看更早的回复");
                break;
            case 2:
                view.showTip("查看中间的回复");
                break;
            default:
                view.resetContent();
                view.bindUser(model.getReplyUser());
                view.bindReplyContent(model.getReplyUser(), model.getParentUser(), model.getReplyContent());
                // Reply type 3 adds the parent user and a full quote, and type 2 adds a quote
                // without its reply user. Type 1 drops the parent and clears the quote with nulls,
                // and type 4 marks the quote as deleted. Any other type keeps the binding from the
                // call just above.
                switch (model.getReplyType()) {
                    case 3:
                        view.bindReplyContent(model.getReplyUser(), model.getParentUser(), model.getReplyContent());
                        view.bindQuote(model.getQuoteAuthor(), model.getQuoteReplyUser(), model.getQuoteContent());
                        break;
                    case 2:
                        view.bindReplyContent(model.getReplyUser(), model.getParentUser(), model.getReplyContent());
                        view.bindQuote(model.getQuoteAuthor(), null, model.getQuoteContent());
                        break;
                    case 1:
                        view.bindReplyContent(model.getReplyUser(), null, model.getReplyContent());
                        view.bindQuote(null, null, null);
                        break;
                    case 4:
                        view.bindReplyContent(model.getReplyUser(), null, model.getReplyContent());
                        view.showQuoteDeleted();
                        break;
                }
                break;
        }
        // Footer, like state and timestamp are bound for every show mode, tip rows included.
        view.updateFooter();
        view.bindAgree(model.getLikeCount(), model.isAgreed());
        view.setTimestamp(model.getTimestamp());
    }

    @Override
    public void onAgreeClick(){
        if(LoginManager.isLogin()){
            // When the reply is already liked, only the shake and toast run and no request is
            // sent.
            if(model.isAgreed()){
                view.showAlreadyAgreed();
            } else {
                // The view gets the count plus one before the request, computed before doAgree
                // raises the model's own count.
                view.showAgreeSuccess(model.getLikeCount() + 1);
                model.doAgree(new PostSecondReplyContract.IPostModel.DoAgreeCallback() {
                    @Override
                    public void onFailed(int errorCode, String msg) {
                        // The callback may arrive off the main thread, so view updates are posted
                        // to the UI thread; on failure the model has already rolled back, so its
                        // count is the value from before the like.
                        getEvnetListener().getFromActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                view.showAgreeFailed(model.getLikeCount());
                            }
                        });
                    }

                    @Override
                    public void onSuccess() {
                        getEvnetListener().getFromActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On success the view is rebound from the model, which holds the
                                // original count again after a result code of 1.
                                view.bindAgree(model.getLikeCount(), true);
                            }
                        });
                    }
                });
            }
        }else{
            // After login, code 1 reruns the whole like flow, including the already-liked check.
            ILoginNextTask task = new ILoginNextTask(){
                @Override
                public void onNextStep(int code){
                    if(code == 1)
                        onAgreeClick();
                }
            };
            // The cast requires the host activity to be a ReaderBaseActivity.
            ReaderBaseActivity activity = (ReaderBaseActivity) getEvnetListener().getFromActivity();
            activity.setLoginNextTask(task);
            activity.startLogin();
        }
    }

    @Override
    public boolean equals(Object o)
    {
        boolean isSame;
        try {
            // Two cards are equal when both are reply cards with the same layout type, which
            // getLayoutType sets to the reply's unique id.
            isSame = ( o instanceof PostSecondReplyCard ) && this.getLayoutType() == ((PostSecondReplyCard)o).getLayoutType();
        } catch (Exception e) {
            Log.error("native", e.toString());
            isSame = false;
        }
        return isSame;
    }

    @Override
    public void onReplyClick() {
        if(!LoginManager.isLogin()){
            ReaderBaseActivity activity;
            activity = (ReaderBaseActivity) getEvnetListener().getFromActivity();
            // This login task does nothing, so after logging in the user has to tap reply again.
            activity.setLoginNextTask(new ILoginNextTask(){
                @Override
                public void onNextStep(int code){
                }
            });
            activity.startLogin();
            return;
        }
        sendReplyEvent(true);
    }

    @Override
    public int getResLayoutId() {
        return view.getLayoutId();
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        boolean ret = model.parseReply(jSONObject);
        // The right text is set to the reply id even when parsing reports failure.
        setRightText(model.getReplyId());
        return ret;
    }

    @Override
    public void onCommentClick() {
        if(!LoginManager.isLogin()){
            ReaderBaseActivity activity;
            activity = (ReaderBaseActivity) getEvnetListener().getFromActivity();
            activity.setLoginNextTask(new ILoginNextTask(){
                @Override
                public void onNextStep(int code){
                    // Unlike the reply path, a successful login (code 1) goes on to send the
                    // comment event.
                    if(code == 1)
                        sendReplyEvent(false);
                }
            });
            activity.startLogin();
            return;
        }
        sendReplyEvent(false);
    }

    @Override
    public int getLayoutType() {
        // Using the reply's unique id as the layout type lets equals tell replies apart.
        return model.getReplyUniqueId();
    }

    @Override
    public int getFloor() {
        return model.getFloorIndex();
    }

}
