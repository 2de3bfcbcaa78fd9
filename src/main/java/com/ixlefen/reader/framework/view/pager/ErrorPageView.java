/*
 * Shows an error page for a chapter: a layout with a chapter-name line, an error message and a
 * retry button, tinted from the reader theme. Pressing retry hands the chapter id to the page
 * callback. createContentView builds the views that setPageInfo and refreshContent write to, so it
 * must run before either of them. setPageInfo fills the texts from an ErrorPageInfoEx, and
 * refreshContent reapplies colors and typeface while the view is attached.
 */
package com.ixlefen.reader.framework.view.pager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ixlefen.reader.framework.R;
import com.ixlefen.reader.framework.YWReaderDebug;
import com.ixlefen.reader.framework.config.ReaderSetting;
import com.ixlefen.reader.framework.entity.reader.PageInfoEx;
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;
import com.ixlefen.reader.framework.specialpage.ErrorPageInfoEx;
import com.ixlefen.reader.framework.utils.DPUtil;
import com.ixlefen.reader.framework.utils.DeviceUtil;

public class ErrorPageView extends BasePageView implements View.OnClickListener {
    private View layoutView;
    private TextView errorTextView, retryButton, chapterNameView;

    public ErrorPageView(Context context, int viewType, @NonNull ReaderSetting readerSetting) {
        super(context, viewType, readerSetting);
    }

    /**
     * Builds a filled rectangle with a 45dp corner radius. A button up to 90dp tall therefore gets
     * fully rounded ends.
     */
    private static GradientDrawable createRoundedDrawable(Context context, int color) {
        final GradientDrawable roundRect = new GradientDrawable();
        roundRect.setShape(GradientDrawable.RECTANGLE);
        roundRect.setCornerRadius(DPUtil.dip2px(context, 45));
        roundRect.setColor(color);
        return roundRect;
    }

    private void initViews() {
        layoutView = RelativeLayout.inflate(getContext(), R.layout.reader_error_pager_layout, null);
        chapterNameView = layoutView.findViewById(R.id.chapterNameTv);
        errorTextView = layoutView.findViewById(R.id.txvError);
        retryButton = layoutView.findViewById(R.id.btnRetry);
        // The top margin is only adjusted when the inflated layout gives the error text
        // margin-capable params; otherwise the layout's own position stands.
        if (errorTextView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            // signMargin is 20dp plus the width of the first character of the error text, so the
            // layout text must not be empty. The margin is half the screen height, minus the
            // chapter name's bottom, signMargin, the status bar height and another 16dp. Example
            // at 3px per dp: screen 2000, bottom 0, first character 40, status bar 75 gives 1000 -
            // 0 - (60 + 40) - 75 - 48 = 777px.
            float signMargin = DPUtil.dip2px(getContext(), 20) + errorTextView.getPaint().measureText(errorTextView.getText(), 0, 1);
            ((ViewGroup.MarginLayoutParams) errorTextView.getLayoutParams()).topMargin = (int) (DeviceUtil.getScreenHeight(getContext()) / 2f - chapterNameView.getBottom() - signMargin - DeviceUtil.getStatusBarHeight(getContext())) - DPUtil.dip2px(getContext(), 16);
        }
        // The button background comes from the theme text color, so white text stays readable on
        // it.
        retryButton.setBackgroundDrawable(createRetryBackground(getContext()));
        retryButton.setTextColor(Color.WHITE);
        // Clicks go to onClick, which acts only when the id is btnRetry.
        retryButton.setOnClickListener(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The layout was inflated with a null parent, so these params decide its size: full width,
        // height wrapped to content.
        addView(layoutView, layoutParams);
    }

    /**
     * The chapter name and the message share the theme text color; the retry button keeps the
     * white set in initViews.
     */
    private void applyTextColors() {
        int infoColor = readerSetting.getReaderConfig().getTheme().getTextColor();
        errorTextView.setTextColor(infoColor);
        chapterNameView.setTextColor(infoColor);
    }

    private void applyTypeface() {
        errorTextView.setTypeface(readerSetting.getReaderConfig().getFontEntity().getTypeface());
    }

    @Override
    protected void createContentView() {
        // Views must exist before colors and typeface can be applied to them.
        initViews();
        applyTextColors();
        applyTypeface();
    }

    @Override
    public void refreshContent(Rect viewRect) {
        // While detached nothing is reapplied, so a theme change made then shows only after a
        // later refresh while attached.
        if (!isAttachedToWindow()) {
            return;
        }
        applyTextColors();
        applyTypeface();
        super.refreshContent(viewRect);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnRetry) {
            // Without a page callback the click does nothing. pageInfo is read without a null
            // check, so a page must have been set first.
            if (pageCallback != null) {
                pageCallback.onPageLoaded(pageInfo.getChapterId());
                if (YWReaderDebug.enabled) {
                    // In debug mode the chapter id is narrowed to int and recorded in
                    // retryChapterIds.
                    YWReaderDebug.retryChapterIds.add((int) pageInfo.getChapterId());
                }
            }
        }
    }

    @Override
    public void setPageInfo(ReadPageInfo pageInfo) {
        super.setPageInfo(pageInfo);
        if (this.pageInfo != null) {
            // The extra comes from the argument, after the field set by the base class was checked
            // for null. Pages whose extra is not an ErrorPageInfoEx keep the previous texts.
            PageInfoEx infoEx = pageInfo.getPageInfoEx();
            if (infoEx instanceof ErrorPageInfoEx) {
                chapterNameView.setText(pageInfoExProvider.getPageExtra(((ErrorPageInfoEx) infoEx).getTimestamp()));
                errorTextView.setText(((ErrorPageInfoEx) infoEx).getMessage());
            }
        }
    }

    /**
     * 创建重试button背景
     */
    public StateListDrawable createRetryBackground(Context context) {
        // StateListDrawable uses the first matching entry, so the enabled state must come first;
        // the empty state set then serves every other case, such as disabled.
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_enabled},
                createRoundedDrawable(context, readerSetting.getReaderConfig().getTheme().getTextColor()));
        // The mask keeps the RGB bits and forces alpha to 0x80. For example, 0xFF333333 becomes
        // 0x80333333, roughly half opacity.
        drawable.addState(new int[]{},
                createRoundedDrawable(context, (readerSetting.getReaderConfig().getTheme().getTextColor() & 0x00FFFFFF) | 0x80000000));
        return drawable;
    }
}
