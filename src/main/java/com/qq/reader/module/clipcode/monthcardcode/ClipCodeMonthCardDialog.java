/*
 * Shows the month-card claim popup for a clipboard code, in one of two forms chosen by
 * info.invoked. The unclaimed form's content tap starts WeChat login and, once login reports back,
 * requests the card; the claimed form's tap just closes it. Closing or pressing back while logged
 * out first raises a second confirmation dialog, at most once per popup, tracked by
 * secondConfirmShown. show and dismiss keep Dialog4TabManager's state in step (2 while shown, 0
 * after), and mHandler, made in bindViews, moves login and error work onto the main thread.
 */
package com.qq.reader.module.clipcode.monthcardcode;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.deeplink.ClipboardChecker;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.model.DefaultItemStat;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.dialog.Base4TabDialog;
import com.qq.reader.view.dialog.Dialog4TabManager;
import com.qq.reader.wxapi.WXShareManager;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

/**
 * 剪贴板分享的月卡 弹窗
 */
public class ClipCodeMonthCardDialog extends Base4TabDialog {
    /**
     * Held as ReaderBaseActivity so startWechatLogin can set the login next task and start login
     * on it.
     */
    private final ReaderBaseActivity activity2;
    private ClipCodeMonthCardInfo info;
    private Handler mHandler;
    /**
     * Set once showSecondConfirm has shown the confirmation; after that, close and back dismiss
     * the popup straight away.
     */
    private boolean secondConfirmShown = false;

    public ClipCodeMonthCardDialog(ReaderBaseActivity activity, ClipCodeMonthCardInfo info) {
        super(activity, 1, 17);
        activity2 = activity;
        // Must run before bindViews, which looks up every view through dialog.
        initDialog(activity, null,R.layout.month_card_get_dialog, 0,false);
        setCanceledOnTouchOutside(false);
        this.info = info;
        bindViews(info);
    }

    /**
     * Sends the stored secretKey to the server; error toasts go through mHandler, which bindViews
     * creates during construction.
     */
    private void requestMonthCard(final boolean isFromLogin) {
        ClipCodeMonthCardHandler.requestClipCode(this.info.secretKey, new ClipCodeMonthCardHandler.onDataListener() {
            @Override
            public void onSuccess(String message) {
                onClaimResult(message);
            }
            @Override
            public void onError(final String message, Exception ex) {
                // ex is never null: the connection error's exception or a fresh one from
                // requestClipCode.
                ex.printStackTrace();
                if (!TextUtils.isEmpty(message)) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ReaderToast.makeTextWithMessage(getActivity(), message, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    private void bindViews(final ClipCodeMonthCardInfo info) {
        View contentLayout = dialog.findViewById(com.xx.pay.R.id.content_layout);
        TextView firstDesc = (TextView) dialog.findViewById(R.id.first_desc);
        TextView secondDesc = (TextView) dialog.findViewById(R.id.second_desc);
        TextView thirdDesc = (TextView) dialog.findViewById(R.id.third_desc);
        TextView btn = (TextView) dialog.findViewById(R.id.btn);
        // Both branches reuse month_dialog_tip_days for the middle line; only the first and third
        // lines and the button text differ.
        if (!info.invoked) {
            // 未领取
            firstDesc.setText(ReaderApplication.getApplicationImp().getString(R.string.month_dialog_tip_got));
            secondDesc.setText(ReaderApplication.getApplicationImp().getString(R.string.month_dialog_tip_days));
            thirdDesc.setText(ReaderApplication.getApplicationImp().getString(R.string.month_dialog_tip_last));
            btn.setTextAppearance(ReaderApplication.getApplicationImp(), com.xx.pay.R.style.common_textview_single_line);
            btn.setText(ReaderApplication.getApplicationImp().getString(R.string.month_dialog_wechat_login));
        } else {
            // 已领取
            firstDesc.setText(ReaderApplication.getApplicationImp().getString(R.string.month_dialog_invoked_tip));
            secondDesc.setText(ReaderApplication.getApplicationImp().getString(R.string.month_dialog_tip_days));
            thirdDesc.setText(ReaderApplication.getApplicationImp().getString(R.string.month_dialog_invoked_last));
            btn.setTextAppearance(ReaderApplication.getApplicationImp(), com.xx.pay.R.style.common_textview_single_line);
            btn.setText(ReaderApplication.getApplicationImp().getString(R.string.month_dialog_btn_go_free));
        }

        ImageView closeBtn = dialog.findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation appears only if the activity is alive, the user is logged out
                // and it has not been shown yet; e.g. tapping close again after leaving the
                // confirmation by its positive button dismisses directly.
                if (getActivity() != null && !getActivity().isFinishing() && !LoginManager.isLogin() && !secondConfirmShown) {
                    showSecondConfirm();
                } else {
                    dismiss();
                }
                EventTrackAgent.onClick(v);
            }
        });
        StatisticsBinder.bindStatistical(closeBtn, new DefaultItemStat("text", "关闭"));
        // Created here, on the constructor path, so it exists before any click, login callback or
        // request error can post to it.
        mHandler = new Handler(Looper.getMainLooper());
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the captured parameter, the same object the constructor stored in the info
                // field.
                if (!info.invoked){
                    final ILoginNextTask task = new ILoginNextTask() {
                        @Override
                        public void onNextStep(int loginFrom) {
                            // Only loginFrom 1 triggers the request and dismissal; any other value
                            // leaves the popup open.
                            if (loginFrom == 1) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        requestMonthCard(true);
                                        dismiss();
                                    }
                                });
                            }
                        }
                    };
                    // Posting to the main looper makes login start after the current click
                    // handling has returned.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            startWechatLogin(task);
                        }
                    });
                }else {
                    onClaimResult("");
                    dismiss();
                }
                EventTrackAgent.onClick(v);
            }
        });
        this.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // 0 is KeyEvent.ACTION_DOWN and 4 is KEYCODE_BACK, the same constants
                // showSecondConfirm uses by name.
                if (event.getAction() == 0) {
                    // Only a first, non-repeated back press while logged out and before the
                    // confirmation has appeared is consumed; any other key-down, back included,
                    // dismisses the popup and still returns false.
                    if (keyCode == 4 && event.getRepeatCount() == 0 && !LoginManager.isLogin() && !secondConfirmShown) {
                        showSecondConfirm();
                        return true;
                    }
                    dismiss();
                }
                return false;
            }
        });
    }

    private void onClaimResult(String message) {
    }

    /**
     * The next task is stored on the activity before login starts; without WeChat installed only a
     * toast is shown, and the task stays set on the activity.
     */
    private void startWechatLogin(final ILoginNextTask task) {
        activity2.setLoginNextTask(task);
        if (WXShareManager.getInstance(ReaderApplication.getApplicationImp()).isWXAppInstalled2()) {
            activity2.startLogin(2, 0, true);
        } else {
            ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), "请先安装微信客户端", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a separate modal dialog over the popup: the positive button closes only the
     * confirmation, leaving the claim popup open, while the negative button, close icon and back
     * key close both and call onCloseClicked.
     */
    private void showSecondConfirm() {
        final Dialog d = Utility.createDialog(getActivity(), R.layout.dialog_second_confirm);
        // 标题
        TextView tvTitle = d.findViewById(R.id.tv_title);
        // 介绍
        TextView tvIntro = d.findViewById(R.id.tv_intro);
        // 继续领取
        TextView tvPositive = d.findViewById(R.id.tv_positive);
        // 放弃领取
        TextView tvNegative = d.findViewById(R.id.tv_negative);
        // 关闭按钮
        ImageView ivClose = d.findViewById(R.id.iv_close);
        StatisticsBinder.bindStatistical(ivClose, new DefaultItemStat("text", "关闭"));
        tvTitle.setText(ReaderApplication.getApplicationImp().getString(R.string.month_dialog_second_confirm_title));
        tvIntro.setText(ReaderApplication.getApplicationImp().getString(R.string.month_dialog_second_confirm_tip));
        tvNegative.setText(ReaderApplication.getApplicationImp().getString(R.string.month_dialog_second_confirm_btn));
        tvPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                EventTrackAgent.onClick(v);
            }
        });
        tvNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                dismiss();
                onCloseClicked();
                EventTrackAgent.onClick(v);
            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                dismiss();
                onCloseClicked();
                EventTrackAgent.onClick(v);
            }
        });
        d.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        d.dismiss();
                        dismiss();
                        onCloseClicked();
                        return true;
                    }
                }
                return false;
            }
        });
        // With outside taps and cancel both off, it closes only through the buttons, close icon or
        // the back-key listener above.
        d.setCanceledOnTouchOutside(false);
        d.setCancelable(false);
        RDM.stat("event_A331", null, ReaderApplication.getApplicationImp());
        d.show();
        // Set right after show, so even a confirmation left by its positive button counts; later
        // close or back on the popup dismisses it directly.
        secondConfirmShown = true;
    }

    @Override
    public void dismiss() {
        // Resets the shared state to 0 on every dismissal path, including those started from the
        // confirmation dialog.
        Dialog4TabManager.getInstance().setState(0);
        super.dismiss();
    }

    @Override
    public void show() {
        // On a missing or finishing activity nothing is shown and the manager state is left
        // untouched.
        if (getActivity() != null && !getActivity().isFinishing()) {
            try {
                super.show();
                Dialog4TabManager.getInstance().setState(2);
                // The clipboard is cleared only after a successful show; if show throws, the state
                // returns to 0 and the clipboard is left as it was.
                ClipboardChecker.clearClipboard();
            } catch (Exception e) {
                e.printStackTrace();
                Dialog4TabManager.getInstance().setState(0);
            }
        }
    }

    @Override
    public void loadAdImage(onDataFinishListener dataFinishListener, @NonNull Handler handler) {
        // Nothing is loaded; the listener is told of success at once and the handler goes unused.
        dataFinishListener.onSuccess();
    }
}
