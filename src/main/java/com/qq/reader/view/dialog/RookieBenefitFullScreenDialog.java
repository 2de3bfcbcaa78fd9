/*
 * Shows a full-screen popup offering a newcomer gift and lets the user claim it directly or after
 * logging in. `create` builds the dialog around one `RookieGift`. `show` marks the gift as shown
 * and reports an exposure event before displaying. `initView` wires the login bar and close
 * button, plus a claim button when the user is already logged in. `loadAdImage` loads the gift
 * image and makes it clickable only after the load succeeds. Every login entry registers this
 * dialog as the activity's next-login task, so the login result comes back through `onNextStep`.
 */
package com.qq.reader.view.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.config.CommonConstant;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.login.view.CommonLoginBottomView;
import com.qq.reader.common.login.view.CommonLoginClickListener;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.rookie.model.RookieGift;
import com.qq.reader.module.rookie.presenter.RookieGiftHelper;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.RoundImageView;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.imageloader.strategy.OnImageListener;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class RookieBenefitFullScreenDialog extends Base4TabDialog implements CommonLoginClickListener, ILoginNextTask {

    /**
     * The offered gift, read by every stat, login-type lookup and claim call. The constructor
     * reads `gift.type`, so it must be non-null from the start.
     */
    private RookieGift gift;
    /**
     * Login bar found in `initView`; it is hidden when the user is already logged in.
     */
    private CommonLoginBottomView loginBottomView;

    /**
     * Private: instances come only from `create`. The key listener returns false, so key events
     * are never consumed here and default handling such as back still applies.
     */
    private RookieBenefitFullScreenDialog(Activity activity, int flags, int displayType, RookieGift gift) {
        super(activity, flags, displayType, gift.type);
        this.gift = gift;
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        });
    }


    /**
     * Runs the base close handling, then reports `event_F200` with the gift id under the key
     * "origin". The close button calls this after dismissing.
     */
    @Override
    protected void onCloseClicked() {
        super.onCloseClicked();
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("origin", String.valueOf(gift.giftId));
        RDM.stat("event_F200", dataMap, getContext());

    }

    /**
     * Always builds with flags 3 and display type 15, returned as the base dialog type.
     */
    public static Base4TabDialog create(Activity activity, RookieGift rookieBenefit) {
        return new RookieBenefitFullScreenDialog(activity, 3, 15, rookieBenefit);
    }


    /**
     * The next-login task is registered before login starts so the result reaches `onNextStep`.
     * The first `startLogin` argument is 1 here and 2 in `onWxLogin`, and the login type falls
     * back to 0 without a gift.
     */
    @Override
    public void onQqLogin() {
        ((ReaderBaseActivity) activity).setLoginNextTask(this);
        int loginType = gift != null ? RookieGiftHelper.getLoginType(gift) : 0;
        ((ReaderBaseActivity) activity).startLogin(1, loginType, true);
    }

    /**
     * Login result codes: 1 dismisses and then claims the gift, 2 shows the failure toast, 3 shows
     * the cancel toast, and any other value is ignored.
     */
    @Override
    public void onNextStep(int what) {
        if (what == 1) {
            dismiss();
            RookieGiftHelper.getInstance().receiveGift(activity, gift);
        } else if (what == 2) {
            ReaderToast.makeText(activity, R.string.login_fail, 0).show();
        } else if (what == 3) {
            ReaderToast.makeText(activity, R.string.login_cancel, 0).show();
        }
    }

    @Override
    public void onWxLogin() {

        ((ReaderBaseActivity) activity).setLoginNextTask(this);
        int loginType = gift != null ? RookieGiftHelper.getLoginType(gift) : 0;
        ((ReaderBaseActivity) activity).startLogin(2, loginType, true);
    }

    /**
     * Same registration as the other login entries, but it starts login with only the gift's login
     * type. Image clicks while logged out also land here.
     */
    @Override
    public void onLogin() {
        ((ReaderBaseActivity) activity).setLoginNextTask(this);
        int loginType = gift != null ? RookieGiftHelper.getLoginType(gift) : 0;
        ((ReaderBaseActivity) activity).startLogin(loginType);
    }


    /**
     * The gift is marked shown before the busy check, so it counts as shown even when a busy
     * helper makes `show` return without displaying anything. Any exception releases the ad view
     * and notifies `userCancelListener`, so the caller sees a cancel instead of a crash.
     */
    @Override
    public void show() {
        try {


            RookieGiftHelper.getInstance().markShown(gift.giftId, gift.position, 0L);

            if (RookieGiftHelper.getInstance().isBusy()) {
                return;
            }
            refreshNightMode();

            Dialog4TabManager.getInstance().setState(2);
            Map<String, String> dataMap = new HashMap<>();
            dataMap.put("id", gift.giftId + "");
            RDM.stat("event_A272", dataMap, ReaderApplication.getApplicationImp());
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
            releaseAdView();
            if (userCancelListener != null) {
                userCancelListener.onCancel(dialog);
            }
        }
    }


    @Override
    protected int getStyleRes() {
        return 15;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    /**
     * When `this.flags` is 1, it uses the full-background layout. When it is 2, it uses the
     * no-background layout. Any other value falls back to the base layout.
     */
    @Override
    protected int getLayoutRes() {
        int layoutId;
        if (this.flags == 1) {
            layoutId = R.layout.rookie_benefit_full_bg_type;
        } else if (this.flags == 2) {
            layoutId = R.layout.rookie_benefit_none_bg_type;
        } else {
            layoutId = super.getLayoutRes();
        }
        return layoutId;
    }

    @Override
    protected void initView(int pWidth, int pHeight) {

        loginBottomView = (CommonLoginBottomView) findViewById(R.id.login_container);
        loginBottomView.setLoginClickListener(this);
        loginBottomView.setActivity(activity);

        // `loadAdImage` reads this view's layout params, so `initView` must have run first.
        adImage = (RoundImageView) findViewById(R.id.img);


        // Dismissing comes before `onCloseClicked`, so the close stat is sent after the dialog is
        // gone.
        View closeView = dialog.findViewById(R.id.close_btn);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RookieBenefitFullScreenDialog.this.dismiss();
                RookieBenefitFullScreenDialog.this.onCloseClicked();
                EventTrackAgent.onClick(v);
            }
        });

        if (LoginManager.isLogin()) {// 已登录，隐藏登录入口
            loginBottomView.setVisibility(View.GONE);
            // With the login bar gone in the no-background layout, the close button is re-anchored
            // below the image with a 24dp top margin.
            if (this.flags == 2) {
                //调整关闭按钮的位置
                RelativeLayout.LayoutParams lp = ((RelativeLayout.LayoutParams) closeView.getLayoutParams());
                lp.addRule(RelativeLayout.BELOW, R.id.img);
                lp.topMargin = activity.getResources().getDimensionPixelOffset(com.xx.pay.R.dimen.common_dp_24);
                closeView.setLayoutParams(lp);
            }

            // The claim button appears only for logged-in users. A tap reports the click, claims
            // the gift, then dismisses.
            View getGiftView = findViewById(R.id.obtain_gift);
            getGiftView.setVisibility(View.VISIBLE);
            getGiftView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportGiftClick(gift);
                    RookieGiftHelper.getInstance().receiveGift(activity, gift);
                    RookieBenefitFullScreenDialog.this.dismiss();
                    EventTrackAgent.onClick(v);
                }
            });
        }
    }

    /**
     * The image is requested at screen width by the image view's current layout height, using
     * `gift.title` as the source. The click handler is attached only in `onSuccess`, so a failed
     * load leaves the image inert and reports `onFailure`.
     */
    @Override
    public void loadAdImage(final onDataFinishListener listener, @NonNull final Handler uiHandler) {
        ViewGroup.LayoutParams layoutParams = this.adImage.getLayoutParams();
        int width = CommonConstant.screenWidth;
        int height = layoutParams.height;
        YWImageLoader.displayImageWithConfigAndListener(this.adImage, gift.title, YWImageOptionUtil.getInstance().sizedConfig(width, height), new OnImageListener() {
            @Override
            public void onSuccess(@NotNull Drawable resource) {
                adImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A logged-out tap only starts login. The claim then happens in
                        // `onNextStep` on code 1, and no gift-click stat is sent for that path.
                        if (!LoginManager.isLogin()) {
                            onLogin();
                            EventTrackAgent.onClick(v);
                        } else {
                            reportGiftClick(gift);
                            RookieGiftHelper.getInstance().receiveGift(activity, gift);
                            RookieBenefitFullScreenDialog.this.dismiss();
                            EventTrackAgent.onClick(v);
                        }
                    }
                });
                listener.onSuccess();
            }

            @Override
            public void onFail(@NotNull String s) {
                listener.onFailure();
            }
        });


    }

    /**
     * Position "p2" reports `event_A267` and "p1" reports `event_A273`. Any other position,
     * including null (the literal-first `equals` tolerates it), reports nothing.
     */
    private void reportGiftClick(RookieGift Gift) {
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("id", Gift.giftId + "");
        if ("p2".equals(Gift.position)) {
            RDM.stat("event_A267", dataMap, ReaderApplication.getApplicationImp());
        } else if ("p1".equals(Gift.position)) {
            RDM.stat("event_A273", dataMap, ReaderApplication.getApplicationImp());
        }
    }
}
