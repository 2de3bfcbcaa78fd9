/*
 * Shows the fans-club sign-in result as a dialog. updateData fills three day slots, today's rank
 * or a continuous-sign-in line, the streak length and the bottom button label from a JSON
 * response, then posts message 1 to its own handler so show runs on a later pass of the handler's
 * queue. show sends a stat and plays a bounce animation on the flower, then 80 ms later on the
 * shadow and the success image. Only when that second animation ends does animationEnded let the
 * close and bottom buttons act. The bottom button runs the caller's NextTaskWhenClickButton before
 * dismissing.
 */
package com.qq.reader.module.sns.fansclub.dialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.monitor.Log;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.BaseDialog;
import com.qq.reader.view.RoundImageView;
import com.tencent.util.WeakReferenceHandler;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.rdm.RDM;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements Handler.Callback so the handler built in the constructor can route message 1 back to
 * show().
 */
public class FansSignInDialog extends BaseDialog implements Handler.Callback {
    private TextView todayRank;
    private TextView continueDays;
    private TextView bottomLayout;
    private ImageView signInSuccess;
    /**
     * Three fixed slots, filled in order from the dayInfo array; index 0 is the slot that gets
     * greyed out when its value is zero.
     */
    private TextView[] valueViews = new TextView[3];
    private TextView[] dateViews = new TextView[3];
    private View successFlower;
    private View flowerShadow;
    private WeakReferenceHandler handler;
    /**
     * Set by updateData; true switches to the continuous-sign-in texts and makes show send
     * event_Z260 rather than event_Z259.
     */
    private boolean continuous = false;
    /**
     * Stays false until the delayed shadow animation ends, about 580 ms after show (80 ms delay
     * plus 500 ms duration); until then a tap on either button is only tracked.
     */
    private boolean animationEnded = false;

    /**
     * Optional; when null the bottom button only dismisses and sends no event_Z261 stat.
     */
    private NextTaskWhenClickButton nextTask = null;

    public FansSignInDialog(Activity activity) {
        initDialog(activity, null, R.layout.fans_sign_in_dialog, 0, false);
        // Built before any updateData call, since updateData posts its show message through it.
        handler = new WeakReferenceHandler(this);
        initViews();
    }

    private void initViews() {
        // Touches outside are ignored, but the back key can still cancel the dialog before
        // animationEnded is set, which reaches the caller's cancel listener.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        valueViews[0] = dialog.findViewById(R.id.value1);
        valueViews[1] = dialog.findViewById(R.id.value2);
        valueViews[2] = dialog.findViewById(R.id.value3);

        dateViews[0] = dialog.findViewById(R.id.date1);
        dateViews[1] = dialog.findViewById(R.id.date2);
        dateViews[2] = dialog.findViewById(R.id.date3);
        todayRank = dialog.findViewById(R.id.today_rank);
        continueDays = dialog.findViewById(R.id.continue_days);
        ((RoundImageView) dialog.findViewById(R.id.adv_img)).setRadius(YWCommonUtil.dpToPx(3f));
        dialog.findViewById(R.id.close_btn).setOnClickListener(v -> {
            if (animationEnded) {
                FansSignInDialog.this.dismiss();
            }
            EventTrackAgent.onClick(v);
        });
        bottomLayout = dialog.findViewById(com.xx.pay.R.id.bottom_layout);
        bottomLayout.setOnClickListener(v -> {
            if (animationEnded) {
                if (nextTask != null) {
                    RDM.stat("event_Z261", null, ReaderApplication.getApplicationImp());
                    nextTask.execute();
                }
                FansSignInDialog.this.dismiss();
            }
            EventTrackAgent.onClick(v);
        });
        successFlower = dialog.findViewById(R.id.success_flower);
        flowerShadow = dialog.findViewById(R.id.flower_shadow);
        signInSuccess = dialog.findViewById(R.id.sign_in_success);
        getNightModeUtil().setContainerId(R.id.adv_mask_container);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                show();
                return true;
        }
        return false;
    }

    /**
     * A null json leaves every text as laid out but still posts the show message, so the dialog
     * appears anyway.
     */
    public void updateData(boolean continuous, JSONObject json) {
        this.continuous = continuous;
        if (json != null) {
            JSONArray dayInfo = json.optJSONArray("dayInfo");
            if (dayInfo != null) {
                // Entries fill slots 0, 1 and 2 in array order; a missing fansValue reads as 0 and
                // shows as "+0".
                for (int i = 0; i < dayInfo.length(); i++) {
                    JSONObject dayObj = dayInfo.optJSONObject(i);
                    int value = dayObj.optInt("fansValue");
                    String day = dayObj.optString("intro");
                    valueViews[i].setText("+" + value);
                    dateViews[i].setText(day);
                    // A zero value in the first slot greys its value, label, date and connecting
                    // line, marking that day as earning nothing.
                    if (i == 0 && value == 0) {
                        ((TextView) dialog.findViewById(R.id.value_text))
                                .setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(com.xx.pay.R.color.common_color_gray400));
                        valueViews[i].setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(com.xx.pay.R.color.common_color_gray400));
                        dateViews[i].setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(com.xx.pay.R.color.keep_gray0));
                        dateViews[i].setBackgroundDrawable(ReaderApplication.getApplicationImp().getResources().getDrawable(R.drawable.dialog_gray_button_bg));
                        ((ImageView) dialog.findViewById(com.xx.pay.R.id.line1)).setBackgroundDrawable(ReaderApplication.getApplicationImp().getResources().getDrawable(R.drawable.dialog_gray_button_bg));
                    }
                }
            }
            if (continuous) {
                todayRank.setText(ReaderApplication.getApplicationImp().getString(R.string.fans_continuity_sign_in));
                todayRank.setVisibility(View.VISIBLE);
                bottomLayout.setText(ReaderApplication.getApplicationImp().getString(R.string.fans_continue_sign_in));
            } else {
                // Non-continuous mode shows today's rank only when the response gives a positive
                // dayRank; 0 or a missing field hides the line.
                int rank = json.optInt("dayRank");
                if (rank > 0) {
                    String rankStr = String.valueOf(rank);
                    SpannableString spannableString = new SpannableString(ReaderApplication.getApplicationImp().getString(R.string.fans_toady_rank, rankStr));
                    int textSize1 = ReaderApplication.getApplicationImp().getResources().getDimensionPixelOffset(com.xx.pay.R.dimen.text_size_class_3);
                    int textSize2 = ReaderApplication.getApplicationImp().getResources().getDimensionPixelOffset(com.xx.pay.R.dimen.common_dp_24);
                    // The spans assume the formatted string puts the rank at index 3 with one
                    // character after it: for rank 12 they cover [0,3) at the small size, [3,5) at
                    // 24dp and [5,6) at the small size.
                    spannableString.setSpan(new AbsoluteSizeSpan(textSize1), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new AbsoluteSizeSpan(textSize2), 3, 3 + rankStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new AbsoluteSizeSpan(textSize1), 3 + rankStr.length(), 4 + rankStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    todayRank.setText(spannableString);
                    todayRank.setVisibility(View.VISIBLE);
                } else {
                    todayRank.setVisibility(View.GONE);
                }
                bottomLayout.setText(ReaderApplication.getApplicationImp().getString(R.string.fans_know));
            }
            // A missing duration field formats as 0 days.
            int duration = json.optInt("duration");
            continueDays.setText(ReaderApplication.getApplicationImp().getString(R.string.fans_continue_days, duration));
        }
        // Showing goes through the handler rather than calling show directly, so it happens after
        // the current call returns.
        Message msg = Message.obtain();
        msg.what = 1;
        handler.sendMessage(msg);
    }

    public void setNextTask(NextTaskWhenClickButton nextTask) {
        this.nextTask = nextTask;
    }

    @Override
    public void show() {
        // If the activity is gone the dialog is skipped and the helper's request flag is cleared
        // here, because no dismiss listener will run to clear it.
        if (getActivity() == null || getActivity().isFinishing()) {
            FansSignInHelper.setRequesting(false);
            return;
        }
        super.show();
        if (continuous) {
            RDM.stat("event_Z260", null, ReaderApplication.getApplicationImp());
        } else {
            RDM.stat("event_Z259", null, ReaderApplication.getApplicationImp());
        }
        // The flower animation starts on the next handler pass after the window is shown; the
        // shadow and success image follow 80 ms later.
        handler.post(new Runnable() {
            public void run() {
                Animation successFlowerAnim = AnimationUtils.loadAnimation(ReaderApplication.getApplicationImp(), R.anim.fans_sign_in_dialog_header_anim);
                successFlowerAnim.setDuration(500L);
                successFlowerAnim.setInterpolator(new MyBounceInterpolator());
                successFlower.startAnimation(successFlowerAnim);
                successFlower.setVisibility(View.VISIBLE);
            }
        });
        handler.postDelayed(new Runnable() {
            public void run() {
                Animation flowerShadowAnim = AnimationUtils.loadAnimation(ReaderApplication.getApplicationImp(), R.anim.fans_sign_in_dialog_header_anim);
                flowerShadowAnim.setDuration(500L);
                flowerShadowAnim.setInterpolator(new MyBounceInterpolator());
                // Only this second animation reports its end, so animationEnded tracks the later
                // of the two.
                flowerShadowAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animationEnded = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // One Animation instance drives both the shadow and the success image, so the two
                // move in step.
                flowerShadow.startAnimation(flowerShadowAnim);
                signInSuccess.startAnimation(flowerShadowAnim);
                flowerShadow.setVisibility(View.VISIBLE);
                signInSuccess.setVisibility(View.VISIBLE);
            }
        }, 80L);
    }

    public interface NextTaskWhenClickButton {
        void execute();
    }

    /**
     * Maps the elapsed fraction t in [0,1] to a progress that overshoots to 1.2 and settles back
     * before finishing at 1.
     */
    class MyBounceInterpolator implements Interpolator {
        /**
         * 插值器插值方法
         *
         * @param t float 动画当前进行时间的百分比，取值为 [0 , 1.0]
         */
        @Override
        public float getInterpolation(float t) {
            Log.error("point", "t = " + t + " f(t) = " + computeBounce(t));
            return computeBounce(t);
        }

        /**
         * Three pieces joined end to end: 4.8t² rises from 0 to 1.2 at t=0.5; the line
         * (0.63-0.3t)/0.4 falls from 1.2 to 0.9 at t=0.9; then progress equals t, reaching 1.0.
         * E.g. t=0.7 gives (0.63-0.21)/0.4 = 1.05.
         */
        private float computeBounce(float t) {
            if (t < 0.5) {
                return 4.8f * t * t;
            } else if (t < 0.9) {
                return (-0.3f * t + 0.63f) / 0.4f;
            } else {
                return t;
            }
        }
    }
}
