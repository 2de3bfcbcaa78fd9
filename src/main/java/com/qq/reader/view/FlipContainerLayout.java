package com.qq.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * The read page's root: the reader's own view (given by a {@link ViewProvider}) with the end page
 * on its right, uncovered by a drag to the left once the reader can turn no further (no view of
 * it under the drag reports {@code canScrollHorizontally(1)}).
 */
public class FlipContainerLayout extends FlipLayout {

    /** Gives the view shown in front and tells whether it may be flipped away now. */
    public interface ViewProvider {
        boolean isFlipEnabled();

        boolean isFlipped();

        View getCurrentView();
    }

    private ViewProvider viewProvider;
    private View currentView;
    private View rightView;
    private int rightSize;
    private boolean sideFlip;
    private boolean rightViewFlipEnable = true;

    public FlipContainerLayout(Context context) {
        super(context);
    }

    public FlipContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentView(ViewProvider provider) {
        viewProvider = provider;
        View view = provider != null ? provider.getCurrentView() : null;
        if (view == currentView) {
            return;
        }
        if (currentView != null) {
            removeView(currentView);
        }
        currentView = view;
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        resetLayout();
    }

    public void setRightView(View view) {
        if (view == rightView) {
            return;
        }
        if (rightView != null) {
            removeView(rightView);
        }
        rightView = view;
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        resetLayout();
    }

    /** The usable width on the right, the distance a full flip slides (0: the layout's width). */
    public void setRightSize(int size) {
        rightSize = size;
        resetLayout();
    }

    /** With side flip on, only a drag that starts in the right quarter flips. */
    public void setIsSideFlip(boolean isSideFlip) {
        sideFlip = isSideFlip;
    }

    public void setRightViewFilpEnable(boolean enable) {
        rightViewFlipEnable = enable;
    }

    /** A page was turned in the reader: the reader is in front again. */
    public void onPageTurned() {
        if (getCurrentState() != STATE_CLOSED) {
            resetState();
        }
    }

    /** Closes the end page in front of the reader, with the slide back. */
    public void closeMenu() {
        close();
    }

    /** Brings the reader to the front at once. */
    public void showReader() {
        resetState();
    }

    @Override
    protected boolean canFlipLeft(float downX) {
        if (rightView == null || !rightViewFlipEnable || viewProvider == null || !viewProvider.isFlipEnabled()) {
            return false;
        }
        if (sideFlip && downX < getWidth() * 3 / 4f) {
            return false;
        }
        return currentView == null || !canScrollOn(currentView, downX - currentView.getLeft());
    }

    /** True when the view, or a shown view in it under x (in the view's own place), scrolls on to the right. */
    private static boolean canScrollOn(View view, float x) {
        if (view.canScrollHorizontally(1)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            if (child.isShown() && x >= child.getLeft() && x < child.getRight() && canScrollOn(child, x - child.getLeft())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected int getFlipWidth() {
        int width = rightSize > 0 ? rightSize : getWidth();
        return width > 0 ? width : getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    protected void applyOffset(float offset) {
        if (currentView != null) {
            currentView.setTranslationX(-offset);
        }
        if (rightView != null) {
            rightView.setTranslationX(getFlipWidth() - offset);
            rightView.setVisibility(offset > 0 || (viewProvider != null && viewProvider.isFlipped()) ? VISIBLE : INVISIBLE);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetLayout();
    }
}
