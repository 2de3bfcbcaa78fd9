/*
 * Celebration popup shown after a fans rank purchase: it shows the user's avatar and an optional
 * plus value, and it dismisses on the close button, the acknowledge button or an outside touch. On
 * each show, four decorative images scale from 0 to 1 together with a spring interpolator, and the
 * animator listener makes them visible shortly after the animation starts. bindData fills the
 * avatar and value, and show runs the animation whether or not data was bound.
 */
package com.qq.reader.module.sns.fansclub.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.module.sns.fansclub.item.FansUserInfo;
import com.qq.reader.module.sns.fansclub.item.FansValueInfo;
import com.qq.reader.module.sns.fansclub.views.SpringScaleInterpolator;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.BaseDialog;
import com.tencent.util.WeakReferenceHandler;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.YWImageLoader;

/**
 * 粉丝等级购买成功的弹层Dialog
 * 
 * 
 */
public class FansRankPurSuceedDialog extends BaseDialog implements
        Handler.Callback {
    private Activity activity;
    private TextView headText;
    private ImageView imgLeft;
    private ImageView imgRight;
    private ImageView innerImgSmall;
    private ImageView innerImgBig;
    private ImageView iconImg;
    private ImageView closeBtn;

    // 图标背景图片
    private ImageView iconBgImg;
    private Button knownBtn; // 知道了 操作
    private TextView valueText;
    /**
     * Used only to post the delayed visibility change; handleMessage ignores messages.
     */
    private WeakReferenceHandler handler;

    Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            // The four images are made visible 200 ms after the set's start callback, while their
            // scale is being driven up from 0.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imgLeft.setVisibility(View.VISIBLE);
                    imgRight.setVisibility(View.VISIBLE);
                    innerImgSmall.setVisibility(View.VISIBLE);
                    innerImgBig.setVisibility(View.VISIBLE);
                }
            }, 200);

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    public FansRankPurSuceedDialog(Activity activity) {
        this.activity = activity;
        // The layout must be inflated by initDialog before initViews looks up views on dialog.
        initDialog(activity, null, R.layout.fans_rank_purchase_dialog, 0,
                false);
        //关闭夜间遮罩
        setEnableNightMask(false);

        // The handler is created here, before show can fire the animator listener that posts to
        // it.
        handler = new WeakReferenceHandler(this);
        initViews();
        initListeners();
    }

    /**
     *初始化界面View
     */
    private void initViews() {
        // Touching outside the dialog dismisses it, in addition to the two buttons.
        dialog.setCanceledOnTouchOutside(true);
        headText = (TextView) dialog.findViewById(R.id.fans_rank_pur_head_tv);
        imgLeft = (ImageView) dialog.findViewById(R.id.fans_rank_pur_img_l);
        imgRight = (ImageView) dialog.findViewById(R.id.fans_rank_pur_img_r);
        iconImg = (ImageView) dialog.findViewById(R.id.fans_rank_pur_icon);
        knownBtn = (Button) dialog.findViewById(R.id.fansl_rank_konwn_btn);
        closeBtn = (ImageView) dialog.findViewById(R.id.close_btn);
        innerImgSmall = (ImageView) dialog
                .findViewById(R.id.fans_rank_pur_innerimg_s);
        innerImgBig = (ImageView) dialog.findViewById(R.id.fans_rank_pur_innerimg_b);
        valueText = (TextView) dialog.findViewById(R.id.fans_rank_value);
        iconImg = (ImageView) dialog.findViewById(R.id.fans_rank_pur_icon);
        iconBgImg = (ImageView) dialog.findViewById(R.id.fans_rank_pur_icon_bg);
    }

    /**
     *初始化点击事件
     */
    private void initListeners() {
        // Both buttons dismiss the dialog and report the click to EventTrackAgent.
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                EventTrackAgent.onClick(v);
            }
        });
        knownBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                EventTrackAgent.onClick(v);
            }
        });
    }

    /**
     *根据属性设置界面
     */
    public void bindData(FansUserInfo fansUserInfo, FansValueInfo fansValueInfo) {
        // Without user info nothing is bound, not even the value text, so the layout's defaults
        // stay.
        if (fansUserInfo == null) {
            return;
        }
        // A null value info leaves the value text untouched; a positive count shows as, for
        // example, +5, and zero or less hides the text while keeping its space.
        if (fansValueInfo != null) {
            if (fansValueInfo.getNum() > 0) {
                valueText.setVisibility(View.VISIBLE);
                valueText.setText("+" + fansValueInfo.getNum());
            } else {
                valueText.setVisibility(View.INVISIBLE);
            }
        }
        // The avatar URL from fansUserInfo is loaded into iconImg with the default user-icon
        // option set.
        YWImageLoader.loadImage(iconImg,  fansUserInfo.getIcon(), YWImageOptionUtil.getInstance().userIconDefaultConfig());
    }

    /**
     * 弹窗事件
     */
    @Override
    public void show() {
        // The dialog is shown first, and the animation is then built anew on every call, so
        // repeated shows replay it.
        super.show();

        ObjectAnimator imgLeftAnimator1 = ObjectAnimator.ofFloat(imgLeft,
                "scaleX", 0f, 1f);
        ObjectAnimator imgLeftAnimator2 = ObjectAnimator.ofFloat(imgLeft,
                "scaleY", 0f, 1f);
        ObjectAnimator imgRightAnimator1 = ObjectAnimator.ofFloat(imgRight,
                "scaleX", 0f, 1f);
        ObjectAnimator imgRightAnimator2 = ObjectAnimator.ofFloat(imgRight,
                "scaleY", 0f, 1f);
        ObjectAnimator innerimgsAnimator1 = ObjectAnimator.ofFloat(
                innerImgSmall, "scaleX", 0f, 1f);
        ObjectAnimator innerimgsAnimator2 = ObjectAnimator.ofFloat(
                innerImgSmall, "scaleY", 0f, 1f);
        ObjectAnimator innerimgbAnimator1 = ObjectAnimator.ofFloat(innerImgBig,
                "scaleX", 0f, 1f);
        ObjectAnimator innerimgbAnimator2 = ObjectAnimator.ofFloat(innerImgBig,
                "scaleY", 0f, 1f);
        // All eight animators share the 600 ms duration, the 200 ms start delay and the spring
        // interpolator with factor 0.8 set on the set.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(600);
        animatorSet.setInterpolator(new SpringScaleInterpolator(0.8f));
        animatorSet.setStartDelay(200);
        animatorSet.addListener(animatorListener);
        animatorSet.playTogether(imgLeftAnimator1, imgLeftAnimator2,
                imgRightAnimator1, imgRightAnimator2, innerimgsAnimator1,
                innerimgsAnimator2, innerimgbAnimator1, innerimgbAnimator2);
        animatorSet.start();
    }

    /**
     * Returning false marks every message as unhandled; the handler is used only for posted
     * runnables.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
