/*
 * Shows a dialog for a search-code result that carries a coupon, with a title, the coupon text and
 * one action button. SearchCodeCoupon parses the button label and coupon text and builds the
 * dialog, refusing with SearchCodeAlreadyObtainedException when the code was already used. The
 * button opens the payload's URL when the user is logged in, or starts login and opens it
 * afterwards; the close button only dismisses.
 */
package com.qq.reader.module.bookstore.search.code;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;
import com.qq.reader.view.BaseDialog;
import com.xx.reader.R;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public final class SearchCodeCouponDialog extends BaseDialog {

    public static final class SearchCodeCoupon extends BaseSearchCodeData {

        /**
         * Plain holder for the two coupon texts; parseExtra fills it and bindData shows them.
         */
        public static final class Coupon {

            private String detail;

            private String desc;
        }

        private String buttonText;

        private Coupon coupon;


        @Override
        public BaseDialog createDialog(@NonNull Activity activity, @NonNull String fromPage, @NonNull Handler mDialogFunHandler) throws Exception {
            // Repeat data never reaches a dialog: the exception carries the server's toast text
            // instead.
            if (isRepeat()) {
                throw new SearchCodeAlreadyObtainedException(toast);
            }

            return new SearchCodeCouponDialog(activity, this, fromPage, mDialogFunHandler);
        }

        @Override
        protected void parseExtra(JSONObject json) throws Exception {
            // Missing keys give empty strings, so the views show blank text rather than failing.
            buttonText = json.optString("btn");

            // A new Coupon is made on every parse, so bindData can read its fields directly.
            coupon = new Coupon();
            coupon.detail = json.optString("detail");
            coupon.desc = json.optString("desc");
        }

        protected String getStatKey() {
            return isAvailable() ? "login" : "nolog";
        }
    }


    private final ConstraintLayout rootLayout;

    private WeakReference<Handler> handlerRef;

    public SearchCodeCouponDialog(Activity activity, SearchCodeCoupon data, String fromPage, Handler handler) {
        handlerRef = new WeakReference<Handler>(handler);

        initDialog(activity, null, R.layout.dialog_search_code_coupon, 0, false);

        rootLayout = (ConstraintLayout) findViewById(R.id.root);

        bindData(data);

        setCanceledOnTouchOutside(true);
        setStatistical(new IStatistical() {

            @Override
            public void collect(@NonNull DataSet dataSet) {
                dataSet.put("pdid", data.getStatKey());
            }
        });
    }

    /**
     * Fills the title and coupon texts and wires both buttons; the coupon must already be parsed,
     * since its fields are read without a null check.
     */
    private void bindData(SearchCodeCoupon data) {
        ((TextView) ViewHolder.findCachedView(rootLayout, R.id.tv_title)).setText(data.title);

        ((TextView) ViewHolder.findCachedView(rootLayout, R.id.tv_coupon)).setText(data.coupon.detail);
        ((TextView) ViewHolder.findCachedView(rootLayout, R.id.tv_coupon_intro)).setText(data.coupon.desc);

        TextView nextButton = (TextView) ViewHolder.findCachedView(rootLayout, R.id.tv_next_btn);
        nextButton.setText(data.buttonText);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Logged-in, first-time data opens the coupon URL. Without login, login starts
                    // and the URL opens only on result 1. Logged-in repeat data just dismisses.
                    if (data.isAvailable() && (!data.isRepeat())) {
                        URLCenter.excuteURL(getActivity(), data.url);
                    } else if (!data.isAvailable()) {
                        ILoginNextTask loginNextTask = new ILoginNextTask() {
                            @Override
                            public void onNextStep(int loginResultCode) {
                                if (loginResultCode == 1) {
                                    try {
                                        URLCenter.excuteURL(getActivity(), data.url);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        };

                        startLoginWithTask((ReaderBaseActivity) getActivity(), loginNextTask);
                    }

                    // Dismisses on every path, but an exception from excuteURL jumps past it and
                    // leaves the dialog open.
                    safeDismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EventTrackAgent.onClick(v);
            }
        });

        ((ImageView) ViewHolder.findCachedView(rootLayout, R.id.iv_close_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                safeDismiss();
                EventTrackAgent.onClick(v);
            }
        });
    }

    /**
     * Sets the follow-up task before starting login, so the activity has it when login finishes.
     */
    protected void startLoginWithTask(ReaderBaseActivity act, ILoginNextTask loginNextTask) {
        act.setLoginNextTask(loginNextTask);
        act.startLogin();
    }
}
