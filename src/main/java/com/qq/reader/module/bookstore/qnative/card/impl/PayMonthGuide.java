package com.qq.reader.module.bookstore.qnative.card.impl;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.login.client.api.model.LoginUser;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;

/**
 * Base of the month area's cards that guide the user to the monthly membership: the user's
 * avatar, name and VIP state (logged in or not), the open button, the member library entry (left
 * item) and the member activity entry (right item) with its red tips. Subclasses fill the texts
 * for the user's state and report their clicks.
 */
public abstract class PayMonthGuide extends BaseCard {

    /** The card's arguments: the page's bundle, which the card marks (for example need_reload). */
    protected CardArguments cardArguments;

    public PayMonthGuide(NativeBasePage bindPage, String type) {
        super(bindPage, type);
        cardArguments = new CardArguments(bindPage);
    }

    @Override
    public void attachView() {
        updateView();
    }

    /** Shows the user's state and binds the entries' clicks. */
    public void updateView() {
        LoginUser loginUser = isLogin() ? getLoginUser() : null;
        if (getAvatarView() != null) {
            if (loginUser != null) {
                setImage(getAvatarImage(), loginUser.getAvatarUrl(), (View.OnClickListener) null);
                getAvatarView().setOnClickListener(null);
                getNameView().setText(loginUser.getNickname());
                updateLoggedInView(loginUser);
            } else {
                updateLoggedOutView(getNameView());
                getAvatarView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Activity activity = getEvnetListener().getFromActivity();
                        if (activity instanceof com.qq.reader.activity.ReaderBaseActivity) {
                            ((com.qq.reader.activity.ReaderBaseActivity) activity).startLogin();
                        }
                        EventTrackAgent.onClick(v);
                    }
                });
            }
        }
        if (loginUser != null) {
            updateVipState(loginUser);
        }
        View openButton = getOpenButton();
        if (openButton != null) {
            openButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JumpActivityUtil.goOpenVipPage(getEvnetListener().getFromActivity(), "by000");
                    EventTrackAgent.onClick(v);
                }
            });
        }
        View leftItem = getLeftItemView();
        if (leftItem != null) {
            leftItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMonthlyStacksClick();
                    JumpActivityUtil.goRankPage(getEvnetListener().getFromActivity(), null, null, null, null);
                    EventTrackAgent.onClick(v);
                }
            });
        }
        View rightItem = getRightItemView();
        if (rightItem != null) {
            rightItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPersonalActivityClick();
                    openDefaultPage();
                    onDefaultPageOpened();
                    EventTrackAgent.onClick(v);
                }
            });
        }
    }

    /** The texts of a logged-in user's VIP state. */
    protected void updateLoggedInView(LoginUser loginUser) {
    }

    /** The texts of a logged-out user; nameView is the name line. */
    protected void updateLoggedOutView(TextView nameView) {
    }

    /** The left item's name and the activity red tip for the user's VIP state. */
    protected void updateVipState(LoginUser loginUser) {
    }

    /** Reports a click on the member library entry. */
    protected void onMonthlyStacksClick() {
    }

    /** Reports a click on the member activity entry. */
    protected void onPersonalActivityClick() {
    }

    /** The month area's code of the page's tab, for the stats. */
    protected String getActionCode() {
        return "";
    }

    /** The month area's name of the page's tab, for the stats. */
    protected String getActionName() {
        return "";
    }

    /** Opens the member activity page. */
    protected void openDefaultPage() {
        JumpActivityUtil.goWebPage(getEvnetListener().getFromActivity(), OldServerUrl.ACTIVITY_BASE_URL, null);
    }

    /** The activity page was opened: its red tip goes away. */
    protected void onDefaultPageOpened() {
        View redTip = getActivityRedTipView();
        if (redTip != null) {
            redTip.setVisibility(View.GONE);
        }
    }

    /** Loads url into the image view, which opens what clickListener does. */
    protected void setImage(ImageView view, String url, View.OnClickListener clickListener) {
        setImage(view, url, clickListener, null);
    }

    private View find(int id) {
        return ViewHolder.findCachedView(getCardRootView(), id);
    }

    protected View getAvatarView() {
        return find(R.id.pay_month_guide_avatar_layout);
    }

    protected ImageView getAvatarImage() {
        return (ImageView) find(R.id.avatar_img);
    }

    protected TextView getNameView() {
        return (TextView) find(R.id.user_name);
    }

    protected TextView getTitleView() {
        return (TextView) find(R.id.pay_month_guide_title);
    }

    protected ImageView getVipBadgeView() {
        return (ImageView) find(R.id.pay_month_guide_vip_badge);
    }

    protected TextView getOpenButton() {
        return (TextView) find(R.id.open_vip_tv);
    }

    protected TextView getLibraryButton() {
        return (TextView) find(R.id.pay_month_guide_library);
    }

    protected View getTagView() {
        return find(R.id.pay_month_guide_tag);
    }

    protected View getPrivilegeView() {
        return find(R.id.pay_month_guide_privilege);
    }

    protected View getPrivilegeIcon() {
        return find(R.id.pay_month_guide_privilege_icon);
    }

    protected View getHeadRedPoint() {
        return find(R.id.pay_month_guide_head_red_point);
    }

    protected View getMineRedPoint() {
        return find(R.id.pay_month_guide_mine_red_point);
    }

    protected TextView getLeftItemNameView() {
        return getLibraryButton();
    }

    protected View getLeftItemView() {
        return getLibraryButton();
    }

    protected View getRightItemView() {
        return getTagView();
    }

    protected View getActivityRedTipView() {
        return getMineRedPoint();
    }

    protected View getMonthVipRedTipView() {
        return getHeadRedPoint();
    }

    /** The arguments a card shares with its page. */
    public static class CardArguments {
        private final NativeBasePage page;

        CardArguments(NativeBasePage page) {
            this.page = page;
        }

        public android.os.Bundle getBundle() {
            android.os.Bundle bundle = page == null ? null : page.getArguments();
            return bundle != null ? bundle : new android.os.Bundle();
        }
    }
}
