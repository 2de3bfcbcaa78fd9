/*
 * Frame layout that shows a card the user has just obtained. It inflates its own layout, sets
 * fixed timing and offset values, and places a card item view from KapaiViewFactory inside a
 * container. setKapaiData fills that item view, setHide stops child drawing, and callers can store
 * an animator listener on it. All constructors chain into the three-argument one, which inflates
 * before initViews because the views are looked up in the inflated layout.
 */
package com.qq.reader.module.kapai.view;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.animation.PathInterpolatorCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.qq.reader.common.utils.ShareHelper;
import com.qq.reader.common.utils.ViewFinder;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.kapai.bean.KapaiDetailInfo;
import com.qq.reader.statistics.hook.view.HookFrameLayout;
import com.cydanex.bridge.kapai.AbsKapaiItemView;
import com.cydanex.plugin.kapai.KapaiViewFactory;
import com.xx.reader.R;
import com.ixlefen.reader.zebra.json.JsonParser;
import com.ixlefen.baseutil.YWCommonUtil;

public class RemindObtainedKapaiLayout extends HookFrameLayout {

    private FrameLayout flKapai;
    private LottieAnimationView lottieView;
    private TextView tipView;
    private FrameLayout flKapaiContainer;
    private AbsKapaiItemView kapaiItemView;
    private long durationLong;
    private long durationMedium;
    private long durationShort;

    private float startOffset;
    private float endOffset;
    private int topOffset;
    private int startMargin;
    private int endMargin;
    private int sideMargin;

    private Animator.AnimatorListener animatorListener;

    private boolean hidden = false;

    public RemindObtainedKapaiLayout(Context context) {
        this(context, null);
    }

    public RemindObtainedKapaiLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RemindObtainedKapaiLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.kapai_remind_obtained_layout, this, true);

        initConstants();
        initViews();
    }

    private void initConstants() {
        durationLong = 540;
        durationMedium = 420;
        durationShort = 300;

        startOffset = 8;
        endOffset = 15;
        // dpToPx converts -86 dp to pixels for the screen density; at a density of 2 this is about
        // -172 px.
        topOffset = YWCommonUtil.dpToPx(-86);


        endMargin = getContext().getResources().getDimensionPixelSize(R.dimen.ra);
        sideMargin = getContext().getResources().getDimensionPixelSize(R.dimen.r_);
        // The start margin mirrors the side margin below zero; a side margin of 24 px gives -24
        // px.
        startMargin = -sideMargin;
    }

    private void initViews() {
        flKapai = (FrameLayout) ViewFinder.find(this, R.id.fl_kapai);
        flKapaiContainer = (FrameLayout) ViewFinder.find(this, R.id.fl_kapai_container);
        kapaiItemView = KapaiViewFactory.createItemView();
        // Nothing is added when either is missing; a null item view also makes setKapaiData return
        // early.
        if (flKapaiContainer != null && kapaiItemView != null) {
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            kapaiItemView.setLayoutParams(lp);
            flKapaiContainer.addView(kapaiItemView);
        }
        lottieView = (LottieAnimationView) ViewFinder.find(this, R.id.lav_kapai);
        tipView = (TextView) ViewFinder.find(this, R.id.tv_tip);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // While hidden, no children are drawn, and exceptions thrown while drawing children are
        // caught and logged instead of leaving the draw pass.
        if (!hidden) {
            try {
                super.dispatchDraw(canvas);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(getClass().getSimpleName(), e.getMessage());
            }
        }
    }

    public void setHide(boolean hide) {
        // Only the flag changes; no redraw is requested, so the effect shows on the next draw.
        this.hidden = hide;
    }

    private TimeInterpolator getInterpolator() {
        // Cubic Bezier with control points (0.3, 0) and (0.7, 1), a symmetric ease-in-out curve
        // from (0,0) to (1,1).
        return PathInterpolatorCompat.create(0.3f, 0, 0.7f, 1);
    }

    public void setKapaiData(KapaiDetailInfo kapaiDetailInfo) {
        if (kapaiDetailInfo == null || kapaiItemView == null) {
            return;
        }
        // The item view takes its data as JSON, so the bean is serialized first.
        final String json = JsonParser.toJson(kapaiDetailInfo);
        kapaiItemView.attachData(json);

        // The cast requires getKapaiImgView to return an ImageView.
        ShareHelper.resetImage((ImageView) kapaiItemView.getKapaiImgView());

        // Each of the three accessors must return a non-null view, or this throws
        // NullPointerException.
        kapaiItemView.getKapaiNameView().setVisibility(GONE);
        kapaiItemView.getRatingLayout().setVisibility(GONE);
        kapaiItemView.getRoleNameLayout().setVisibility(VISIBLE);

    }

    public void setAnimatorListener(Animator.AnimatorListener animatorListener) {
        this.animatorListener = animatorListener;
    }

    public Animator.AnimatorListener getAnimatorListener() {
        return animatorListener;
    }

}
