/*
 * Shows a centred popup offering a book, filled from a ClipLimitFreeInfo that is either passed to
 * the constructor or fetched by code in loadAdImage. Info is accepted only when it has a non-zero
 * bookId and a non-empty title. bindInfo fills the views, creates the main-looper handler and
 * wires the buttons and key listener, so it must run before show, which does nothing while info is
 * null. The action button opens the book URL at once for a logged-in user; otherwise it starts
 * login and, once login reports success, fetches the info again by code and opens the new URL.
 * show and dismiss set the shared Dialog4TabManager state to 2 and 0.
 */
package com.qq.reader.module.clipcode.limitfreecode;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.UniteCover;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.deeplink.ClipboardChecker;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.model.DefaultItemStat;
import com.qq.reader.view.QRImageView;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.dialog.Base4TabDialog;
import com.qq.reader.view.dialog.Dialog4TabManager;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.rdm.RDM;

public class ClipCodeLimitFreeDialog extends Base4TabDialog {
    private QRImageView coverView;
    /**
     * Stays null until info passes isValidInfo and is bound; show() and loadAdImage both use null
     * to mean "nothing to display yet".
     */
    private ClipLimitFreeInfo info;
    /**
     * Created only in bindInfo, so it is null before any info is bound; callbacks that use it are
     * reachable only through listeners that bindInfo installs.
     */
    private Handler handler;
    /**
     * Read only by loadAdImage when info is still null; an empty code there reports failure at
     * once, with no request.
     */
    String code = "";

    public ClipCodeLimitFreeDialog(Activity activity, ClipLimitFreeInfo info) {
        super(activity, 1, Gravity.CENTER);
        // The layout must be inflated here, before bindInfo looks up views in this.dialog.
        initDialog(activity, null, R.layout.dialog_search_code_book, 0, false);
        this.setCanceledOnTouchOutside(false);
        // Invalid info is dropped, leaving info null, so a later show() returns without displaying
        // anything.
        if (isValidInfo(info)) {
            this.info = info;
            bindInfo(info);
        }
    }

    /**
     * For example, bookId 0 or an empty title rejects the info even if every other field is
     * filled.
     */
    private boolean isValidInfo(ClipLimitFreeInfo info) {
        return info != null && info.bookId != 0 && !TextUtils.isEmpty(info.title);
    }


    /**
     * Called after login finishes. It asks the server again with the stored code and opens the URL
     * from that new response, not from the one bound earlier.
     */
    private void fetchAndOpenBook() {
        if (!isValidInfo(this.info)) {
            return;
        }
        ClipCodeLimitFreeHandler.requestInfo(this.info.code, new ClipCodeLimitFreeHandler.onDataListener() {
            @Override
            public void onError(String message, Exception e) {
                e.printStackTrace();
                if (!TextUtils.isEmpty(message)) {
                    // Posted through the main-looper handler so the toast runs on the UI thread,
                    // whatever thread delivers the callback.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ReaderToast.makeTextWithMessage(ClipCodeLimitFreeDialog.this.getActivity(), message, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void onSuccess(ClipLimitFreeInfo info) {
                try {
                    URLCenter.excuteURL(getActivity(), info.url);
                    // Reached only if excuteURL does not throw, so a failed open leaves the dialog
                    // showing.
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void bindInfo(final ClipLimitFreeInfo freeInfo) {
        this.info = freeInfo;
        this.coverView = this.dialog.findViewById(R.id.iv_book_cover);
        ImageView close = this.dialog.findViewById(R.id.iv_close_btn);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-out user on a live activity gets the give-up prompt. A logged-in user,
                // or one whose activity is missing or finishing, closes the dialog directly.
                if (getActivity() != null && !getActivity().isFinishing() && !LoginManager.isLogin()) {
                    ClipCodeLimitFreeDialog.this.showGiveUpConfirm();
                } else {
                    ClipCodeLimitFreeDialog.this.dismiss();
                }
                EventTrackAgent.onClick(v);
            }
        });
        StatisticsBinder.bindStatistical(close, new DefaultItemStat("text", "关闭"));

        ((TextView) this.dialog.findViewById(R.id.tv_title)).setText(freeInfo.title);
        ((TextView) this.dialog.findViewById(R.id.tv_book_name)).setText(freeInfo.bookName);
        ((TextView) this.dialog.findViewById(R.id.tv_book_intro)).setText(freeInfo.desc);
        TextView nextBtn = (TextView) this.dialog.findViewById(R.id.tv_next_btn);
        nextBtn.setText(freeInfo.buttonText);
        // Must exist before the click listeners below run, since both the login path and
        // fetchAndOpenBook post through it.
        this.handler = new Handler(Looper.getMainLooper());
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!LoginManager.isLogin()) {
                    // The activity holds this task and calls onNextStep after login; only action
                    // id 1 leads on to fetching and opening the book.
                    final ILoginNextTask task = new ILoginNextTask() {
                        @Override
                        public void onNextStep(int actionId) {
                            if (actionId == 1) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ClipCodeLimitFreeDialog.this.fetchAndOpenBook();
                                    }
                                });
                            }
                        }
                    };
                    // Login is started through a posted runnable, so it begins after the current
                    // click has been handled; getActivity() is cast, so it must be a
                    // ReaderBaseActivity.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ClipCodeLimitFreeDialog.this.startLoginWithTask((ReaderBaseActivity) getActivity(), task);
                        }
                    });
                } else {
                    try {
                        // A logged-in user skips the new request and opens the URL from the info
                        // already bound.
                        URLCenter.excuteURL(getActivity(), freeInfo.url);
                        dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                EventTrackAgent.onClick(v);
            }
        });
        this.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Action 0 and key code 4 are Android's ACTION_DOWN and KEYCODE_BACK. The first
                // back press of a logged-out user opens the prompt and is consumed. Any other
                // key-down, including back for a logged-in user, dismisses the dialog and returns
                // false.
                if (event.getAction() == 0) {
                    if (keyCode == 4 && event.getRepeatCount() == 0 && !LoginManager.isLogin()) {
                        ClipCodeLimitFreeDialog.this.showGiveUpConfirm();
                        return true;
                    }
                    ClipCodeLimitFreeDialog.this.dismiss();
                }
                return false;
            }
        });
    }

    /**
     * Builds a second-confirmation dialog. Its positive button only closes the prompt and keeps
     * the offer. The negative button, the close icon and back each close both dialogs and call
     * onCloseClicked.
     */
    private void showGiveUpConfirm() {
        final Dialog confirmDialog = Utility.createDialog(getActivity(), R.layout.dialog_second_confirm);
        TextView tips = (TextView) confirmDialog.findViewById(R.id.tv_title);
        TextView intro = (TextView) confirmDialog.findViewById(R.id.tv_intro);
        TextView confirm = (TextView) confirmDialog.findViewById(R.id.tv_positive);
        TextView cancel = (TextView) confirmDialog.findViewById(R.id.tv_negative);
        ImageView close = (ImageView) confirmDialog.findViewById(R.id.iv_close);

        StatisticsBinder.bindStatistical(close, new DefaultItemStat("text", "关闭"));
        tips.setText("免费书真的不要了吗？");
        intro.setText("放弃后不能重新领取哦");
        cancel.setText("忍痛放弃");

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                EventTrackAgent.onClick(v);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                ClipCodeLimitFreeDialog.this.dismiss();
                ClipCodeLimitFreeDialog.this.onCloseClicked();
                EventTrackAgent.onClick(v);
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                ClipCodeLimitFreeDialog.this.dismiss();
                ClipCodeLimitFreeDialog.this.onCloseClicked();
                EventTrackAgent.onClick(v);
            }
        });
        confirmDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the first back key-down counts; every other event is left to default
                // handling.
                if (event.getAction() != 0 || keyCode != 4 || event.getRepeatCount() != 0) {
                    return false;
                }
                confirmDialog.dismiss();
                ClipCodeLimitFreeDialog.this.dismiss();
                ClipCodeLimitFreeDialog.this.onCloseClicked();
                return true;
            }
        });
        // With both turned off, the prompt can be left only through its buttons, its close icon or
        // the back key handled above.
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.setCancelable(false);
        RDM.stat("event_A331", null, ReaderApplication.getApplicationImp());
        confirmDialog.show();
    }

    @Override
    public void dismiss() {
        // The manager state is reset before the base dismiss, so every path that closes this
        // dialog, including the give-up paths, leaves the state at 0.
        Dialog4TabManager.getInstance().setState(0);
        super.dismiss();
    }

    @Override
    protected void startLoginWithTask(ReaderBaseActivity activity, ILoginNextTask task) {
        activity.setLoginNextTask(task);
        activity.startLogin();
    }

    @Override
    public void show() {
        // Null info here means the constructor rejected it or loadAdImage has not yet bound a
        // valid result.
        if (getActivity() == null || getActivity().isFinishing() || this.info == null) {
            return;
        }
        try {
            YWImageLoader.displayImageWithConfig(this.coverView, UniteCover.getCoverUrl(this.info.bookId), YWImageOptionUtil.getInstance().defaultConfig());
            super.show();
            // State 2 is set only after super.show() returns. If any step throws, the catch puts
            // the state back to 0 and the clipboard is not cleared.
            Dialog4TabManager.getInstance().setState(2);
            // Which stat event is sent depends on whether the user is logged in when the dialog
            // appears.
            if (LoginManager.isLogin()) {
                RDM.stat("event_A332", null, ReaderApplication.getApplicationImp());
            } else {
                RDM.stat("event_A330", null, ReaderApplication.getApplicationImp());
            }
            ClipboardChecker.clearClipboard();
        } catch (Exception e) {
            e.printStackTrace();
            Dialog4TabManager.getInstance().setState(0);
        }
    }

    @Override
    public void loadAdImage(final Base4TabDialog.onDataFinishListener listener, @NonNull Handler mHandler) {
        if (this.info == null) {
            if (TextUtils.isEmpty(code)) {
                listener.onFailure();
                return;
            }
            ClipCodeLimitFreeHandler.requestInfo(code, new ClipCodeLimitFreeHandler.onDataListener() {
                @Override
                public void onError(String message, Exception e) {
                    if (!TextUtils.isEmpty(message)) {
                        // A fresh main-looper Handler is used because this.handler stays null
                        // until bindInfo has run, which has not happened on this path.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                ReaderToast.makeTextWithMessage(ClipCodeLimitFreeDialog.this.getActivity(), message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    listener.onFailure();
                }

                @Override
                public void onSuccess(ClipLimitFreeInfo info) {
                    // A response with bookId 0 or an empty title still counts as a failure, and
                    // info stays null.
                    if (ClipCodeLimitFreeDialog.this.isValidInfo(info)) {
                        ClipCodeLimitFreeDialog.this.info = info;
                        ClipCodeLimitFreeDialog.this.bindInfo(info);
                        listener.onSuccess();
                        return;
                    }
                    listener.onFailure();
                }
            });
            return;
        }
        listener.onSuccess();
    }
}
