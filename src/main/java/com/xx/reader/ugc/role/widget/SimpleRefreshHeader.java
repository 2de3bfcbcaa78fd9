/*
 * Supplies a SmartRefreshLayout pull-down header that contains only a centred 40dp Lottie loading
 * animation. The header is at least 100dp tall and slides with the content. The refresh layout
 * drives it through callbacks: pulling or refreshing shows the animation and starts it, onFinish
 * cancels it and asks for a delay before the rebound, and RefreshFinish hides it. Drag progress,
 * colour and initialisation callbacks are ignored.
 */
package com.xx.reader.ugc.role.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.util.SmartUtil;

import org.jetbrains.annotations.NotNull;

public class SimpleRefreshHeader extends HookRelativeLayout implements RefreshHeader {

    private LottieAnimationView loadingView;

    public SimpleRefreshHeader(Context context) {
        super(context);
        initLoadingView(context);
    }

    /**
     * Every constructor calls this after super, so loadingView is non-null once construction
     * finishes.
     */
    private void initLoadingView(Context context) {
        loadingView = new LottieAnimationView(context);
        loadingView.setAnimation("lottiedata/loading_white.json");

        int length = SmartUtil.dp2px(40);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(length, length);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(loadingView, params);

        // The minimum height sets the header's height inside the refresh layout at 100dp.
        this.setMinimumHeight(SmartUtil.dp2px((float) 100.0));
    }

    @NonNull
    @NotNull
    @Override
    public View getView() {
        // The header itself is the view the layout places.
        return this;
    }

    @NonNull
    @NotNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        // Translate makes the header move together with the content as it is pulled.
        return SpinnerStyle.Translate;
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    @Override
    public void onReleased(@NonNull @NotNull RefreshLayout layout, int height, int extendHeight) {

    }

    @Override
    public void onInitialized(@NonNull @NotNull RefreshKernel kernel, int height, int extendHeight) {

    }

    /**
     * Returning false means onHorizontalDrag is not used for this header.
     */
    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {

    }

    @Override
    public boolean autoOpen(int duration, float dragRate, boolean animationOnly) {
        // Declines automatic opening, so the header only appears through a user pull.
        return false;
    }

    @Override
    public void onHorizontalDrag(float percent, int offset, int height) {

    }

    @Override
    public void onStartAnimator(@NonNull @NotNull RefreshLayout layout, int offset, int extendHeight) {
        if (loadingView != null) {
            loadingView.playAnimation();
        }
    }

    @Override
    public int onFinish(@NonNull @NotNull RefreshLayout layout, boolean success) {
        // The animation is stopped right away, but the header stays visible until the
        // RefreshFinish state hides it.
        if (loadingView != null) {
            loadingView.cancelAnimation();
        }
        return 500; // 延迟500毫秒之后再弹回
    }

    @Override
    public void onStateChanged(@NonNull @NotNull RefreshLayout layout, @NonNull @NotNull RefreshState oldState, @NonNull @NotNull RefreshState newState) {
        switch (newState) {
            case PullDownToRefresh:
            case Refreshing:
                loadingView.setVisibility(VISIBLE);
                // Checking isAnimating keeps repeated state changes from calling playAnimation
                // again while it is already running.
                if (loadingView != null && !loadingView.isAnimating()) {
                    loadingView.playAnimation();
                }
                break;
            // Hiding happens here; every other state leaves the visibility as it was.
            case RefreshFinish:
                loadingView.setVisibility(INVISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Used when the header is inflated from XML; it builds the same animation view as the code
     * constructor.
     */
    public SimpleRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLoadingView(context);
    }

    public SimpleRefreshHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLoadingView(context);
    }
}
