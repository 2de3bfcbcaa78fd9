/*
 * A reusable card title bar: it inflates a fixed layout into itself as a vertical LinearLayout,
 * keeps cached references to the title, subtitle, left and right icons, right text and middle
 * text, and exposes setters for each part. Most text setters hide their view when given empty text
 * and show it otherwise, so one instance can be re-bound with different data. setTitleInfo spreads
 * a CardTitleModel across those setters. The current style type is kept in styleType and applied
 * through a CardTitleStyle helper, both on setStyle and again whenever the skin changes.
 */
package com.qq.reader.module.bookstore.qnative.card.cardtitle;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ColorDrawableUtils;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.model.CardTitleModel;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.model.DynamicItemStat;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.skinengine.SkinnableView;

/**
 * title card自控件
 */
public class UnifyCardTitle extends HookLinearLayout implements SkinnableView {
    /**
     * Helper that applyStyle, resetMoreLayout and updateMoreLayoutWithColor are delegated to; it
     * is built with this view and initial type 0.
     */
    private CardTitleStyle style;
    private ImageView titleIcon, rightIcon;
    private TextView titleView, rightTextView, subTitleView, middleTextView;
    /**
     * Last style type applied; it starts at 0 to match the helper's initial type, so setStyle(0)
     * on a fresh view does nothing.
     */
    private int styleType = 0;
    LinearLayout middleContainer;

    public UnifyCardTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(VERTICAL);
        // Attaching to this view makes the layout's children its own children; this must happen
        // before initView, whose lookups search inside this view.
        LayoutInflater.from(context).inflate(R.layout.layout_card_title, this, true);
        initView();
    }

    private void initView() {
        titleView = (TextView) ViewHolder.findCachedView(this, R.id.tv_title);
        subTitleView = (TextView) ViewHolder.findCachedView(this,R.id.tv_sub_title);
        titleIcon = (ImageView) ViewHolder.findCachedView(this, R.id.iv_title_icon);
        rightTextView = (TextView) ViewHolder.findCachedView(this, R.id.tv_right_txt);
        rightIcon = (ImageView) ViewHolder.findCachedView(this, R.id.iv_right_icon);
        middleTextView = (TextView) ViewHolder.findCachedView(this, R.id.tv_question);
        // Created after inflation, with this view and type 0, matching styleType's starting value.
        style = new CardTitleStyle(this, 0);
        middleContainer = (LinearLayout) ViewHolder.findCachedView(this, R.id.ll_question);
        LinearLayout moreLayout = (LinearLayout) ViewHolder.findCachedView(this, R.id.ll_more);
        // Statistics are bound only if the layout has the more area; the data id is read from the
        // right text each time it is collected, so it follows whatever text was set last.
        if (moreLayout != null){
            StatisticsBinder.bindStatistical(moreLayout, new DynamicItemStat("text") {
                @Override
                public String getDataId() {
                    return rightTextView.getText().toString();
                }
            });
        }
    }

    @Override
    public void applySkin() {
        // Reapplies the current type directly, skipping setStyle's unchanged-value check, so a
        // skin change refreshes the look even though the type stays the same.
        style.applyStyle(styleType);
    }

    /**
     * 设置风格，与CardTitleStyle配合使用
     */
    public void setStyle(int style) {
        // Applying is skipped when the type is unchanged; styleType is stored only after the
        // helper has applied the new type.
        if (styleType != style) {
            this.style.applyStyle(style);
            styleType = style;
        }
    }

    /**
     * 截取字符串颜色
     */
    public void setSpannableText(String titleContent, int color, int start, int end) {
        if (TextUtils.isEmpty(titleContent)) {
            titleView.setVisibility(GONE);
        } else {
            titleView.setVisibility(VISIBLE);
            // An invalid range falls back to plain text; end is exclusive, so for "Hello", start 1
            // and end 3 colour "el", while start 3 with end 3, or end 6, shows the text
            // uncoloured.
            if (start < 0 || end < 0 || start >= end || end > titleContent.length()) {
                titleView.setText(titleContent);
            } else {
                SpannableStringBuilder style = new SpannableStringBuilder(titleContent);
                ForegroundColorSpan span = new ForegroundColorSpan(color);
                // With exclusive-exclusive, text later inserted right at either edge of the range
                // does not take the colour.
                style.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleView.setText(style);
            }
        }
    }

    /**
     * 设置标题右侧图标
     */
    public void setTitleRightDrawableId(int size) {
        // The argument is used as a drawable resource id; zero or a negative value leaves the
        // title's compound drawables unchanged.
        if (size > 0) {
            Drawable titleRightDrawable = getResources().getDrawable(size);
            if (titleRightDrawable != null) {
                // setCompoundDrawables draws nothing without bounds, so the drawable is sized to
                // its minimum width and height.
                titleRightDrawable.setBounds(0, 0, titleRightDrawable.getMinimumWidth(), titleRightDrawable.getMinimumHeight());
                titleView.setCompoundDrawables(null, null, titleRightDrawable, null);
            }
        }
    }

    /**
     * 传Icon
     */
    public void setTitleLeftDrawable(Drawable drawable) {
        if (drawable != null) {
            titleIcon.setVisibility(View.VISIBLE);
            titleIcon.setImageDrawable(drawable);
        } else {
            titleIcon.setVisibility(View.GONE);
        }
    }

    /**
     * 传DrawableId
     */
    public void setTitleLeftDrawableId(int drawableId) {
        // Non-positive ids leave the icon as it was, unlike passing null to setTitleLeftDrawable,
        // which hides it.
        if (drawableId > 0) {
            Drawable drawable = getResources().getDrawable(drawableId);
            if (drawable != null) {
                setTitleLeftDrawable(drawable);
            }
        }
    }

    /**
     * 传Icon Url
     */
    public void setTitleLeftIconUrl(String iconUrl) {
        // Only shows and loads; an empty URL does not hide an icon shown by an earlier call.
        if (!TextUtils.isEmpty(iconUrl) && titleIcon != null && titleIcon.getContext() != null) {
            titleIcon.setVisibility(View.VISIBLE);
            YWImageLoader.displayImageWithConfig(titleIcon, iconUrl, YWImageOptionUtil.getInstance().defaultConfig());
        }
    }

    /**
     * 标题左侧Icon可见性
     */
    public void setTitleLeftIconVisibility(int visibility) {
        titleIcon.setVisibility(visibility);
    }

    public void setCardDesc(String desc) {
        // Looked up on each call through the cached lookup rather than kept as a field.
        TextView descTextView = (TextView) ViewHolder.findCachedView(this,R.id.tv_card_desc);
        if (TextUtils.isEmpty(desc)){
            descTextView.setVisibility(GONE);
        }else {
            descTextView.setText(desc);
            descTextView.setVisibility(VISIBLE);
        }
    }

    /**
     * title下面的字
     */
    public void setSubTitleBelowTitle(String subTitle) {
        TextView mSubTitleBelowTitle = (TextView) ViewHolder.findCachedView(this,R.id.tv_subTitle_below_title);
        if (TextUtils.isEmpty(subTitle)) {
            mSubTitleBelowTitle.setVisibility(GONE);
        } else {
            mSubTitleBelowTitle.setVisibility(VISIBLE);
            mSubTitleBelowTitle.setText(subTitle);
        }
    }

    /**
     * 传入标题
     */
    public void setTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(GONE);
        } else {
            titleView.setVisibility(VISIBLE);
            titleView.setText(title);
        }
    }

    /**
     * 右侧内容类型变更-行内文本信息简介/刷新
     */
    public void setRightText(String rightText) {
        if (TextUtils.isEmpty(rightText)) {
            rightTextView.setVisibility(GONE);
        } else {
            rightTextView.setText(rightText);
            rightTextView.setVisibility(VISIBLE);
        }
    }

    /**
     * 变更右侧文字为 "更多"
     */
    public void setRightIconLookMore() {
        // Both views are null-checked separately, so either part is updated even if the other is
        // absent.
        if (rightTextView != null) {
            rightTextView.setText(getResources().getString(R.string.more));
            rightTextView.setVisibility(View.VISIBLE);
        }
        if (rightIcon != null) {
            rightIcon.setVisibility(View.VISIBLE);
            rightIcon.setImageResource(R.drawable.icon_look_more_arrow);
        }
    }

    /**
     * 变更右侧文字为 "换一批"
     */
    public void setRightIconRefresh() {
        if (rightTextView != null) {
            rightTextView.setText(getResources().getString(R.string.change));
            rightTextView.setVisibility(View.VISIBLE);
        }
        if (rightIcon != null) {
            rightIcon.setVisibility(View.VISIBLE);
            rightIcon.setImageResource(R.drawable.icon_change_common_title);
        }
    }

    /**
     * 右侧内容类型变更-纯Icon样式
     */
    public void setRightIconDrawable(Drawable drawable) {
        if (drawable != null) {
            rightIcon.setVisibility(View.VISIBLE);
            rightIcon.setImageDrawable(drawable);
        } else {
            rightIcon.setVisibility(View.GONE);
        }
    }

    /**
     * 右侧内容类型变更-纯Icon样式
     */
    public void setRightIconDrawableId(int drawableId) {
        // Unlike setTitleLeftDrawableId, a non-positive id actively hides the right icon.
        if (drawableId > 0) {
            setRightIconDrawable(getResources().getDrawable(drawableId));
        } else {
            rightIcon.setVisibility(View.GONE);
        }
    }

    /**
     * 自定义控件对应内容
     *
     * @param layoutId 需要外部维护
     */
    public void setMiddleLayout(int layoutId) {
        if (layoutId > 0) {
            // The wrapper is emptied first so repeated calls replace the custom content instead of
            // stacking it; a non-positive id keeps what is already there.
            ViewGroup middWrap = (ViewGroup) ViewHolder.findCachedView(this, R.id.rl_middle_container);
            if (middWrap.getChildCount() > 0) {
                middWrap.removeAllViews();
            }
            LayoutInflater.from(getContext()).inflate(layoutId, middWrap, true);
        }
    }

    public void setTitleInfo(CardTitleModel titleInfo) {
        // A null model leaves every part of the title as it was.
        if (titleInfo == null) return;

        // The model's position value is used as the style type.
        setStyle(titleInfo.position);
        setTitle(titleInfo.getTitle());
        setSubTitle(titleInfo.getTitleSuffix());
        setSubTitleBelowTitle(titleInfo.getTitleLink());
        setRightText(titleInfo.getMoreLink());
        // Visibility of the whole right area is set after the right text, so a hidden model hides
        // the text along with its container.
        setRightPartVisibility(titleInfo.isVisible() ? VISIBLE : GONE);

        // Left icon source in order of precedence: a drawable object, then a non-zero
        // getTitleColor used as a resource id, then a non-empty getSubtitle used as an image URL;
        // if none applies, the icon keeps its earlier state.
        if (titleInfo.getIcon() != null) {
            setTitleLeftDrawable(titleInfo.getIcon());
        } else if (titleInfo.getTitleColor() != 0) {
            setTitleLeftDrawableId(titleInfo.getTitleColor());
        } else if (!TextUtils.isEmpty(titleInfo.getSubtitle())) {
            setTitleLeftIconUrl(titleInfo.getSubtitle());
        }
        // Same precedence for the right icon: drawable object, then non-zero getTitleStyle as a
        // resource id, then non-empty getRightDesc as an image URL.
        if (titleInfo.getRightIcon() != null) {
            setRightIconDrawable(titleInfo.getRightIcon());
        } else if (titleInfo.getTitleStyle() != 0) {
            setRightIconDrawableId(titleInfo.getTitleStyle());
        } else if (!TextUtils.isEmpty(titleInfo.getRightDesc())) {
            setRightIconUrl(titleInfo.getRightDesc());
        }
        if (titleInfo.getSortValue() != 0) {
            // A non-zero sort value is passed on as the drawable id shown to the right of the
            // title text.
            setTitleRightDrawableId(titleInfo.getSortValue());
        }

        // Runs last and hides the description when the more text is empty.
        setCardDesc(titleInfo.getMoreText());
    }

    /**
     * 隐藏、显示右侧区域
     */
    public void setRightPartVisibility(int visibility) {
        LinearLayout moreWrap = (LinearLayout) ViewHolder.findCachedView(this, R.id.ll_more);
        moreWrap.setVisibility(visibility);
    }

    /**
     * 重置样式
     */
    public void resetStyle() {
        // Only delegates to the style helper; styleType is not touched.
        style.resetMoreLayout();
    }

    /**
     * 设置子标题
     */
    public void setSubTitle(String subTitle) {
        if (TextUtils.isEmpty(subTitle)) {
            subTitleView.setVisibility(GONE);
        } else {
            subTitleView.setVisibility(VISIBLE);
            subTitleView.setText(subTitle);
        }
    }

    /**
     * 右侧内容类型变更-纯Icon样式
     */
    public void setRightIconUrl(String iconUrl) {
        if (!TextUtils.isEmpty(iconUrl) && rightIcon != null && rightIcon.getContext() != null) {
            rightIcon.setVisibility(View.VISIBLE);
            YWImageLoader.displayImageWithConfig(rightIcon, iconUrl, YWImageOptionUtil.getInstance().defaultConfig());
        }
    }


    /**
     * 隐藏、显示右侧图标
     */
    public void setRightIconVisibility(int visibility) {
        rightIcon.setVisibility(visibility);
    }

    /**
     * 给右侧控件设置上色字段
     */
    public void setRightItmesColor(int colorId, int curTheme) {
        // colorId is passed straight to setTextColor, so it must be a colour value rather than a
        // resource id; rightIcon must already hold a drawable, since it is dereferenced right
        // away.
        rightTextView.setTextColor(colorId);
        Drawable drawable = rightIcon.getDrawable();
        // A new drawable is built from the icon's constant state, tinted, and the first tinted
        // result is set back on the icon.
        drawable = drawable.getConstantState().newDrawable();
        Drawable[] ds = ColorDrawableUtils.tintDrawables(colorId, drawable);
        rightIcon.setImageDrawable(ds[0]);
        style.updateMoreLayoutWithColor(curTheme);
    }

    /**
     * 点击more操作，可外部传进链接
     */
    public void setMoreItem(final TitleMoreItem moreItem) {
        // An empty title hides the right text; an empty URL then returns before the icon is shown
        // or a click listener is attached, so any earlier listener on the more area stays in
        // place.
        if (TextUtils.isEmpty(moreItem.title)) {
            rightTextView.setVisibility(GONE);
        } else {
            rightTextView.setVisibility(VISIBLE);
            rightTextView.setText(moreItem.title);
        }
        if (TextUtils.isEmpty(moreItem.url)) {
            return;
        }
        rightIcon.setVisibility(View.VISIBLE);
        LinearLayout moreLayout = (LinearLayout) ViewHolder.findCachedView(this, R.id.ll_more);
        moreLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getContext();
                // The URL is opened only when the context is an Activity, and a failure is only
                // printed; the click is tracked in every case.
                if (context instanceof Activity) {
                    try {
                        URLCenter.excuteURL((Activity) context, moreItem.url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                EventTrackAgent.onClick(v);
            }
        });
    }

    /**
     * 右侧「更多」文本点击事件
     */
    public void setRightTextClickListener(OnClickListener listener) {
        // A null listener is ignored, so an existing listener cannot be cleared through this
        // method.
        if (listener != null && rightTextView != null) {
            rightTextView.setOnClickListener(listener);
        }
    }

    public void setMiddleClickListener(OnClickListener listener) {
        if (listener != null) {
            LinearLayout questionLayout = (LinearLayout) ViewHolder.findCachedView(this, R.id.ll_question);
            questionLayout.setOnClickListener(listener);
        }
    }

    /**
     * 设置整个右侧容器的点击事件
     */
    public void setRightIconClickListener(OnClickListener listener) {
        if (listener != null) {
            LinearLayout layout = (LinearLayout) ViewHolder.findCachedView(this, R.id.ll_more);
            layout.setOnClickListener(listener);
        }
    }

    /**
     * 更改文本字体样式
     */
    public void setRightTextTypeFace(Typeface typeface, int style) {
        rightTextView.setTypeface(typeface, style);
    }

    public void setRightTextVisibility(int visibility) {
        rightTextView.setVisibility(visibility);
    }

    public String getTitleTextValue() {
        // Returns an empty string, never null, when the view is missing or has no text.
        if (titleView != null && !TextUtils.isEmpty(titleView.getText()))
            return titleView.getText().toString();
        return "";
    }

    public String getRightTextValue() {
        if (rightTextView != null && !TextUtils.isEmpty(rightTextView.getText()))
            return rightTextView.getText().toString();
        return "";
    }

    /**
     * middle容器自定义View
     */
    public View getMiddleCustomView(){
        // The same wrapper that setMiddleLayout inflates custom content into.
        return ViewHolder.findCachedView(this, R.id.rl_middle_container);
    }

    public TextView getTitleTextView(){
        return titleView;
    }

    public void setMiddleTitle(String title) {
        // An empty title hides the whole middle container rather than just the text view.
        if (TextUtils.isEmpty(title)) {
            middleContainer.setVisibility(GONE);
        } else {
            middleContainer.setVisibility(VISIBLE);
            middleTextView.setText(title);
        }
    }
}
