/*
 * Renders an author's avatar, name and message from the card JSON and wires two kinds of click
 * targets. The avatar and name open the author page, while the ask button and the content area
 * open the author ask page. Opening the ask page goes through jumpWithLogin, which starts login
 * first when the user is logged out and opens the page only after a successful login. Subclasses
 * change the statistics events by overriding reportAskClick and reportAskExposure.
 */
package com.qq.reader.module.sns.question.card;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.rdm.RDM;

import org.json.JSONObject;

public class AuthorAskCard extends BaseCommentCard {

    private String message;
    private String authorName;
    private String icon;
    /**
     * Parsed with optLong, so a missing id becomes 0 and is still passed to both jumps.
     */
    private long authorId;


    public AuthorAskCard(NativeBasePage bindPage, String cardRootName, int categoryid) {
        super(bindPage, cardRootName, categoryid);
    }

    /**
     * When the user is logged out, the jump is queued as a login follow-up on the host activity.
     * If there is no event listener or no activity, nothing opens.
     */
    private void jumpWithLogin() {
        if (!isLogin()) {
            if (getEvnetListener() != null) {
                // The cast requires the host activity to be a ReaderBaseActivity.
                ReaderBaseActivity readerBaseActivity = (ReaderBaseActivity) getEvnetListener().getFromActivity();
                if (readerBaseActivity != null) {
                    readerBaseActivity.setLoginNextTask(new ILoginNextTask() {
                        @Override
                        public void onNextStep(int code) {
                            // 1: login succeeded
                            if (code == 1)
                                JumpActivityUtil.openAuthorAsk(getEvnetListener().getFromActivity(), authorId);
                        }
                    });
                    readerBaseActivity.startLogin();
                }
            }
        } else {
            JumpActivityUtil.openAuthorAsk(getEvnetListener().getFromActivity(), authorId);
        }
    }

    /**
     * Overridable statistics hooks; AuthorAskBigCard replaces both with its own event ids.
     */
    protected void reportAskClick() {
        RDM.stat("event_Z459",null,ReaderApplication.getApplicationImp());
    }

    protected void reportAskExposure() {
        RDM.stat("event_Z458",null,ReaderApplication.getApplicationImp());
    }

    @Override
    public void attachView() {
        View rootView = getCardRootView();
        // 头像
        ImageView authorAvatar = (ImageView) ViewHolder.findCachedView(rootView, R.id.author_avatar);
        YWImageLoader.displayImageWithConfig(authorAvatar, icon, YWImageOptionUtil.getInstance().userCenterConfig());

        // 名字
        TextView authorNameTV = ((TextView) ViewHolder.findCachedView(rootView, R.id.author_name));
        authorNameTV.setText(authorName);

        // 内容
        ((TextView) ViewHolder.findCachedView(rootView, R.id.info_text)).setText(message);

        // 头像跳转作者页面
        View.OnClickListener onAuthorInfoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpActivityUtil.openAuthorPage(getEvnetListener().getFromActivity(), String.valueOf(authorId), authorName, icon, null);
                EventTrackAgent.onClick(v);
            }
        };
        // One listener object serves both avatar and name, so either opens the same author page
        // with the parsed id, name and icon.
        authorAvatar.setOnClickListener(onAuthorInfoClick);
        authorNameTV.setOnClickListener(onAuthorInfoClick);

        // 发提问
        View.OnClickListener onAskListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is reported before the jump, so it is counted even when login is
                // needed or then fails.
                reportAskClick();
                jumpWithLogin();
                EventTrackAgent.onClick(v);
            }
        };
        TextView askButton = ((TextView) ViewHolder.findCachedView(rootView, R.id.ask_button));
        View rootContent = ViewHolder.findCachedView(rootView, R.id.root_content);
        askButton.setOnClickListener(onAskListener);
        rootContent.setOnClickListener(onAskListener);
        // Exposure is reported on every attachView call, so attaching the same card again reports
        // it again.
        reportAskExposure();
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        message = jsonObject.optString("msg");
        authorName = jsonObject.optString("authorName");
        icon = jsonObject.optString("icon");
        // parseData always returns true; missing fields become empty strings or 0.
        authorId = jsonObject.optLong("authorId");
        return true;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.author_ask_card_layout;
    }
}
