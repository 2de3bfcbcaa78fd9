package com.qq.reader.view.dialog;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.rookie.model.RookieGift;
import com.qq.reader.module.rookie.presenter.RookieGiftHelper;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;

/**
 * The plain rookie gift dialog (gift type 0): the gift's title and description and a claim button. A
 * logged-out user signs in first (when the gift needs it) and the gift is claimed after a successful login.
 */
public class RookieBenefitDialog extends Base4TabDialog implements ILoginNextTask {

    private final RookieGift gift;
    private RookieBenefitDialog(Activity activity, RookieGift gift) {
        super(activity, 1, 0);
        this.gift = gift;
    }

    /**
     * isShowNow: the dialog is made the same way either way; Dialog4TabManager shows it when it is ready.
     */
    public static Base4TabDialog create(Activity activity, RookieGift rookieGift, boolean isShowNow) {
        if (activity == null || rookieGift == null) {
            return null;
        }
        return new RookieBenefitDialog(activity, rookieGift);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.rookie_benefit_dialog;
    }

    @Override
    protected void initView(int displayType, int adType) {
        findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RookieBenefitDialog.this.dismiss();
                onCloseClicked();
                EventTrackAgent.onClick(v);
            }
        });
        findViewById(R.id.obtain_gift).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gift.isNeedLogin() && !LoginManager.isLogin() && activity instanceof ReaderBaseActivity) {
                    ((ReaderBaseActivity) activity).setLoginNextTask(RookieBenefitDialog.this);
                    ((ReaderBaseActivity) activity).startLogin(RookieGiftHelper.getLoginType(gift));
                } else {
                    RookieGiftHelper.getInstance().receiveGift(activity, gift);
                    RookieBenefitDialog.this.dismiss();
                }
                EventTrackAgent.onClick(v);
            }
        });
    }

    @Override
    public void onNextStep(int loginState) {
        if (loginState == 1) {
            dismiss();
            RookieGiftHelper.getInstance().receiveGift(activity, gift);
        }
    }

    @Override
    public void loadAdImage(onDataFinishListener listener, @NonNull Handler handler) {
        // No image to fetch: the gift's texts are set and the dialog is ready.
        ((TextView) findViewById(R.id.rookie_gift_title)).setText(gift.title);
        ((TextView) findViewById(R.id.rookie_gift_desc)).setText(gift.desc);
        listener.onSuccess();
    }

    @Override
    public void show() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        RookieGiftHelper.getInstance().markShown(gift.giftId, gift.position, 0L);
        try {
            Dialog4TabManager.getInstance().setState(2);
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
            releaseAdView();
            if (userCancelListener != null) {
                userCancelListener.onCancel(dialog);
            }
        }
    }
}
