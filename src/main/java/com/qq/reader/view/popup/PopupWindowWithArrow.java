/*
 * Wraps a MaskPopupWindow whose content is an inflated layout holding a container plus up and down
 * arrow images, and places it below or above an anchor with the arrow under the anchor. The
 * constructor sets the mask, wrap-content size, focus, outside touch and input mode, and tints the
 * background and arrows through setTint when withMask is true. Callers add one content view with
 * setContent, then call show. show measures the content, chooses a side from where the anchor's
 * centre sits on screen, and adjusts padding and x offset near the screen edges. dismiss clears
 * tint filters before closing.
 */
package com.qq.reader.view.popup;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.qq.reader.common.config.CommonConstant;
import com.qq.reader.module.feed.widget.MaskPopupWindow;
import com.qq.reader.statistics.hook.view.HookView;
import com.xx.reader.R;
import com.ixlefen.baseutil.YWCommonUtil;

public class PopupWindowWithArrow {

    private MaskPopupWindow popup;
    private Context context;
    private ImageView arrowDown;
    private ImageView arrowUp;
    private FrameLayout container;
    private Drawable bgDrawable = null;
    private Drawable arrowUpDrawable = null;
    private Drawable arrowDownDrawable = null;
    private boolean tinted;
    private View contentView;
    /**
     * Gap kept between the popup and a screen edge when show shifts it away from that edge.
     */
    private int arrowPadding = YWCommonUtil.dpToPx(10.0F);
    /** False shows the popup without its arrow. */
    private boolean showArrow = true;

    /**
     * withMask both applies the gray tint and is stored in tinted, so that dismiss knows to clear
     * the filters.
     */
    public PopupWindowWithArrow(Context context, boolean withMask) {
        this.context = context;
        this.popup = new MaskPopupWindow(context);
        this.popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        HookView maskView = new HookView(context);
        maskView.setBackgroundColor(0x80141414);
        this.popup.setMaskView(maskView);
        this.popup.setOutsideTouchable(true);
        this.popup.setFocusable(true);
        this.popup.setBackgroundDrawable(new BitmapDrawable());
        this.popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        contentView = LayoutInflater.from(context).inflate(R.layout.qr_layout_popupwindow_with_arrow, null);
        this.arrowUp = (ImageView) contentView.findViewById(R.id.iv_arrow_up);
        this.arrowDown = (ImageView) contentView.findViewById(R.id.iv_arrow_down);
        this.container = (FrameLayout) contentView.findViewById(R.id.fl_container);
        this.tinted = withMask;
        if (withMask) {
            setTint(context.getResources().getColor(com.xx.pay.R.color.common_color_gray901));
        }
        popup.setContentView(contentView);
    }

    /**
     * Does nothing unless showing. Filters are cleared only when constructed with withMask, so
     * tints applied later through setTint on an untinted popup stay.
     */
    public void dismiss() {
        if (isShowing()) {
            if (tinted) {
                if (bgDrawable != null)
                    bgDrawable.clearColorFilter();

                if (arrowDownDrawable != null)
                    arrowDownDrawable.clearColorFilter();

                if (arrowUpDrawable != null)
                    arrowUpDrawable.clearColorFilter();
            }
            popup.dismiss();
        }
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    /**
     * Loads fresh background and arrow drawables and applies SRC_ATOP, so the color replaces their
     * pixels while keeping their alpha. They are stored so dismiss can clear the filters.
     */
    public void setTint(int color) {
        Drawable bgDrawable = this.context.getResources().getDrawable(R.drawable.xx_popupwindow_bg);
        Drawable arrowUp = this.context.getResources().getDrawable(R.drawable.skin_popupwindow_arrow_up);
        Drawable arrowDown = this.context.getResources().getDrawable(R.drawable.skin_popupwindow_arrow_down);
        bgDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        arrowUp.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        arrowDown.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        this.bgDrawable = bgDrawable;
        this.arrowUpDrawable = arrowUp;
        this.arrowDownDrawable = arrowDown;
        this.container.setBackgroundDrawable(bgDrawable);
        this.arrowUp.setImageDrawable(arrowUp);
        this.arrowDown.setImageDrawable(arrowDown);
    }

    /**
     * Only the first non-null view is added; later calls are ignored while the container already
     * holds a child.
     */
    public void setContent(View content) {
        if (content != null && container != null && container.getChildCount() == 0) {
            this.container.addView(content);
        }
    }

    public void setFocusable(boolean focusable) {
        popup.setFocusable(focusable);
    }

    public void setOutsideTouchable(boolean touchable) {
        popup.setOutsideTouchable(touchable);
    }

    public void setShowArrow(boolean showArrow) {
        this.showArrow = showArrow;
    }

    public void setMaskEnabled(boolean enabled) {
        if(popup != null){
            popup.setEnabled(enabled);
        }
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        if(popup != null){
            popup.setOnDismissListener(listener);
        }
    }

    public void show(View anchorView, int marginLeft, int marginTop) {
        show(anchorView, marginLeft, marginTop, true);
    }

    /**
     * A null anchor shows nothing. mShouldShift controls only the left-edge adjustment; the
     * right-edge adjustment always applies.
     */
    public void show(View anchorView, int marginLeft, int marginTop, boolean mShouldShift) {
        if (anchorView == null)
            return;

        final int pointMinPadding = YWCommonUtil.dpToPx(18.0F);

        popup.show(anchorView.getWindowToken());
        // Measured with unspecified specs to get the natural size used for the edge checks and the
        // upward offset.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));


        int pointMarginLeft = pointMinPadding;
        int normalPadding = arrowPadding;
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        // Padding is reset on every call because an earlier call may have left edge padding in
        // place.
        contentView.setPadding(0, 0, 0, 0);
        // The popup starts 18 dp left of anchor x + marginLeft, so an arrow padded 18 dp from the
        // popup's left lands at that point.
        int offsetX = marginLeft - pointMinPadding;


        // With 3 px per dp, pointMinPadding is 54 and normalPadding is 30; an anchor at x = 40
        // gives arrow margin 10 plus 30 px left padding.
        if (location[0] <= pointMarginLeft && mShouldShift) {
            pointMarginLeft = location[0] - normalPadding;
            contentView.setPadding(normalPadding, 0, 0, 0);
        }
        // For screen width 1080, content width 400, anchor x 800 and padding 30, the arrow margin
        // is 800 - 650 = 150, and offsetX drops the 18 dp shift.
        if (location[0] + contentView.getMeasuredWidth() >= CommonConstant.screenWidth) {
            pointMarginLeft = location[0] - (CommonConstant.screenWidth - normalPadding - contentView.getMeasuredWidth());
            contentView.setPadding(0, 0, normalPadding, 0);
            offsetX = marginLeft;
        }

        // An anchor centre above mid-screen shows the popup below with the up arrow; otherwise it
        // shows above with the down arrow.
        if ((float) (location[1] + anchorView.getHeight() / 2) < CommonConstant.screenHeight / 2) { //向下显示
            arrowUp.setVisibility(View.VISIBLE);
            arrowUp.setPadding(pointMarginLeft, arrowUp.getPaddingTop(), arrowUp.getPaddingRight(), arrowUp.getPaddingBottom());
            arrowDown.setVisibility(View.GONE);
            popup.showAsDropDown(anchorView, offsetX, marginTop);
        } else {//向上显示
            arrowUp.setVisibility(View.GONE);
            arrowDown.setVisibility(View.VISIBLE);
            // The down arrow is placed 2 dp further right than the up arrow would be.
            arrowDown.setPadding(pointMarginLeft + YWCommonUtil.dpToPx(2.0F), arrowUp.getPaddingTop(), arrowUp.getPaddingRight(), arrowUp.getPaddingBottom());
            // The y offset is negative by content height plus anchor height plus marginTop; for
            // example, 200 + 50 + 0 places the popup 200 px above the anchor top.
            popup.showAsDropDown(anchorView, offsetX, -(contentView.getMeasuredHeight() + anchorView.getHeight()) - marginTop);
        }
        // Arrows are hidden only after placement, so the measured height used above still reflects
        // the arrow layout.
        if (!showArrow) {
            arrowUp.setVisibility(View.GONE);
            arrowDown.setVisibility(View.GONE);
        }
    }
}
