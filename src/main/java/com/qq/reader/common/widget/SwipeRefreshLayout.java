package com.qq.reader.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Pull-to-refresh layout of the old screens: AndroidX's SwipeRefreshLayout plus the list's
 * {@link #target} child for subclasses, swipe callbacks, a touch-dispatch hook, and the spinner
 * placed below a top banner.
 */
public class SwipeRefreshLayout extends androidx.swiperefreshlayout.widget.SwipeRefreshLayout {

    public interface RefreshListener extends OnRefreshListener {
    }

    public interface OnSwipeListener {
        void onSwipeStart();

        void onSwipeEnd();

        /** direction: 1 pulling down, -1 pushing up */
        void onSwipe(int direction);
    }

    /** Told whenever the list child may have moved (layout, touch move). */
    public interface OnTargetMoveListener {
        void onTargetMove();
    }

    public interface OnDispatchEventListener {
        void onDispatchTouchEvent(MotionEvent event);
    }

    /** The scrolling child (the first child that is not the spinner). */
    protected View target;
    private OnSwipeListener onSwipeListener;
    private OnDispatchEventListener onDispatchEventListener;
    private int refreshAnimationStyle;
    private int bannerHeight;
    private int bannerPaddingTop;
    private int refreshViewMarginBottom;
    private int listScrollDist;
    private boolean showRefreshView = true;
    private float downY;
    private boolean swiping;
    private final java.util.List<OnTargetMoveListener> targetMoveListeners = new java.util.ArrayList<>();

    public SwipeRefreshLayout(Context context) {
        super(context);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void findTarget() {
        if (target != null && target.getParent() == this) {
            return;
        }
        target = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!child.getClass().getName().endsWith("CircleImageView")) {
                target = child;
                return;
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        findTarget();
        super.onLayout(changed, left, top, right, bottom);
        notifyTargetMove();
    }

    public void addTargetMoveListener(OnTargetMoveListener listener) {
        if (listener != null && !targetMoveListeners.contains(listener)) {
            targetMoveListeners.add(listener);
        }
    }

    private void notifyTargetMove() {
        for (OnTargetMoveListener l : targetMoveListeners) {
            l.onTargetMove();
        }
    }

    /** Where the spinner rests, from the top, while refreshing. */
    public void setTopHoverHeight(int height) {
        setProgressViewEndTarget(false, height);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (onDispatchEventListener != null) {
            onDispatchEventListener.onDispatchTouchEvent(ev);
        }
        if (onSwipeListener != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downY = ev.getY();
                    swiping = true;
                    onSwipeListener.onSwipeStart();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dy = ev.getY() - downY;
                    if (dy != 0) {
                        onSwipeListener.onSwipe(dy > 0 ? 1 : -1);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (swiping) {
                        swiping = false;
                        onSwipeListener.onSwipeEnd();
                    }
                    break;
                default:
                    break;
            }
        }
        boolean handled = super.dispatchTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            notifyTargetMove();
        }
        return handled;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        this.onSwipeListener = listener;
    }

    public void setOnDispatchEventListener(OnDispatchEventListener listener) {
        this.onDispatchEventListener = listener;
    }

    /** 0 the default spinner, other values the pages' own refresh styles (kept for them to read). */
    public void setRefreshAnimationStyle(int style) {
        this.refreshAnimationStyle = style;
    }

    public int getRefreshAnimationStyle() {
        return refreshAnimationStyle;
    }

    private int backgroundStyle;

    /**
     * Loads the banner image behind the list as this layout's background; style is the page's
     * background style (kept for it to read).
     */
    public void setBackground(String imageUrl, int style) {
        this.backgroundStyle = style;
        com.ixlefen.component.imageloader.YWImageLoader.loadBitmapAsync(getContext(), imageUrl,
                new com.ixlefen.component.imageloader.strategy.OnBitmapListener() {
                    @Override
                    public void onSuccess(android.graphics.Bitmap bitmap) {
                        if (bitmap != null) {
                            setBackground(new android.graphics.drawable.BitmapDrawable(getResources(), bitmap));
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                    }
                });
    }

    private String pendingBackgroundUrl;
    private int pendingBackgroundStyle;

    /**
     * Like setBackground(String, int); when not updateImmediately, the image is loaded when the
     * next refresh starts, so the shown banner does not change under the user.
     */
    public void setBackground(String imageUrl, int style, boolean updateImmediately) {
        if (updateImmediately) {
            pendingBackgroundUrl = null;
            setBackground(imageUrl, style);
        } else {
            pendingBackgroundUrl = imageUrl;
            pendingBackgroundStyle = style;
        }
    }

    /** The banner images of the page; the first is shown behind the list. */
    public void setBackgroundUrlList(java.util.List<String> urls) {
        if (urls != null && !urls.isEmpty()) {
            setBackground(urls.get(0), backgroundStyle);
        }
    }

    /** A plain colour behind the list in place of the banner image. */
    public void setBackground(int color) {
        pendingBackgroundUrl = null;
        setBackgroundColor(color);
    }

    public int getBackgroundStyle() {
        return backgroundStyle;
    }

    /** The spinner comes down below a banner of this height. */
    public void setBannerHeight(int height) {
        this.bannerHeight = height;
        applySpinnerOffset();
    }

    public void setmBannerPaddingTop(int paddingTop) {
        this.bannerPaddingTop = paddingTop;
        applySpinnerOffset();
    }

    public void setmRefeshViewMarginBottom(int marginBottom) {
        this.refreshViewMarginBottom = marginBottom;
        applySpinnerOffset();
    }

    private void applySpinnerOffset() {
        int start = bannerPaddingTop;
        int end = start + bannerHeight + refreshViewMarginBottom + getProgressCircleDiameter();
        setProgressViewOffset(false, start, end);
    }

    /** How far the list has scrolled; the pull starts only when it is at its top. */
    public void setListScrollDist(int dist) {
        this.listScrollDist = dist;
    }

    @Override
    public boolean canChildScrollUp() {
        return listScrollDist > 0 || super.canChildScrollUp();
    }

    public void setShowRefreshView(boolean show) {
        this.showRefreshView = show;
        if (!show) {
            setRefreshing(false);
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        if (refreshing && pendingBackgroundUrl != null) {
            String url = pendingBackgroundUrl;
            pendingBackgroundUrl = null;
            setBackground(url, pendingBackgroundStyle);
        }
        super.setRefreshing(refreshing && showRefreshView);
    }
}
