/*
 * A RelativeLayout that shows a text in a multi-line TextView. When the text runs past a line
 * limit, it cuts the text to a set number of lines ending in "..." and overlays a toggle at the
 * bottom right. The constructor reads XML attributes over defaults, builds both child views and
 * creates the whole-view click listener. Each measure pass restores the full text, measures, and
 * decides whether the line count exceeds the limit. If it does, it sets max lines, cuts the last
 * visible line, restyles the toggle and measures again. Toggling goes through setIsExpand, which
 * only stores the flag and requests layout.
 */
package com.qq.reader.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.qq.reader.statistics.hook.view.HookTextView;
import com.xx.reader.R;

/**
 * 可收起展开的文字view
 */
public class CollapseExpandTextView extends HookRelativeLayout {
    /**
     * Appended after the cut text; its width is reserved in truncateLine so it fits beside the
     * toggle.
     */
    private static final CharSequence ellipsisText = "...";
    /**
     * Package-private so the click handler in CollapseExpandClickListener can read it directly.
     */
    OnCollapseExpandStateChangeListener stateChangeListener;
    //右边和底部的margin
    private int marginRight = 0;
    /**
     * Right and bottom margins of the toggle, read from attributes and applied once in initViews,
     * so the toggle sits this far inside the content view's bottom-right corner.
     */
    private int marginBottom = 0;
    //padddingleft padding right paddingtop paddingbotom
    private int paddingLeft = 0;
    /**
     * These paddings go on the toggle view, not on this layout; truncateLine reserves the toggle's
     * measured width, which already includes them.
     */
    private int paddingRight = 0;
    private int paddingTop = 0;
    private int paddingBottom = 0;
    // 控制收起展开标识是否固定定
    private boolean fixedExpand = false;
    /**
     * Lines shown while collapsed. It is Integer.MAX_VALUE by default, so with no attribute,
     * setter or positive collapseMaxLineForJudgment, no line count can exceed it and the text is
     * never collapsed.
     */
    private int collapseMaxLine = Integer.MAX_VALUE;
    //当前是否为展开状态
    private boolean expanded = false;
    //文字content来绘制的textview
    private TextView contentTextView;
    //收起和展开的contnet作为展开收敛点标识
    private TextView expandToggleView;
    //收起 展开的 点击事件回调
    private View.OnClickListener clickListener;



    /**
     * Pixel size applied with COMPLEX_UNIT_PX; setDefaultValue fills it first and an attribute may
     * override it.
     */
    private int contentTextSize;
    private int contentTextColor;

    private int expandTextSize;


    /**
     * Toggle label colour while expanded, when the label is collapseText; expandTextColor is used
     * while collapsed.
     */
    private int collapseTextColor;
    private int expandTextColor;

    /**
     * The full text. onMeasure puts it back into contentTextView before every measure because
     * truncateLine replaces the shown text with a cut copy. It is null until set by attribute or
     * setContentText.
     */
    private CharSequence contentText;

    //允许判断用的最大行数
    private int collapseMaxLineForJudgment;
    /**
     * Toggle backgrounds for switchStyle 0: collapseDrawable is shown while expanded,
     * expandDrawable while collapsed.
     */
    private Drawable collapseDrawable;
    private Drawable expandDrawable;
    private String collapseText;
    private String expandText;
    /**
     * 0 draws the toggle as a drawable background, 1 as a text label; any other value hides the
     * toggle.
     */
    private int switchStyle;
    /**
     * Extra line spacing in pixels, added on top of a 1.2 multiplier in initViews.
     */
    private int lineSpacing = 0;

    public CollapseExpandTextView(Context context) {
        this(context, null);
    }

    public CollapseExpandTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Order matters: readAttributes fills the fields that initViews copies into the child views.
     * The click listener is created last and is only attached later by onMeasure.
     */
    public CollapseExpandTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initViews(context);
        clickListener = createToggleClickListener();
    }

    /**
     * The whole-view click that onMeasure attaches when the text is cut: it flips the state.
     */
    private View.OnClickListener createToggleClickListener() {
        // owner must be set before any click, since onClick reads it without a null check.
        CollapseExpandClickListener listener = new CollapseExpandClickListener();
        listener.owner = this;
        return listener;
    }

    /**
     * Checked in onMeasure before the line count, so when true the text is never judged too long.
     */
    private boolean disableCollapse;

    public boolean isDisableCollapse() {
        return disableCollapse;
    }

    /**
     * true shows the whole text and no toggle, however long the text is.
     */
    public void setDisableCollapse(boolean disableCollapse) {
        this.disableCollapse = disableCollapse;
        // requestLayout re-runs onMeasure, where the flag takes effect.
        requestLayout();
    }

    //截断文本作为展开和收起的样式
    private void truncateLine(int line) {
        //1 得到当前layout可用的宽度
        int expandedToggleWidth = expandToggleView.getMeasuredWidth();
        // Replaces the shown text with the full text cut within the given layout line, followed by
        // "...". The line must leave room for the toggle and the ellipsis. targetWidth is this
        // layout's width minus its horizontal padding, the toggle width and the ellipsis width,
        // for example 600 − 0 − 0 − 80 − 20 = 500 px. It must run after a measure, so these widths
        // and the layout exist.
        int ellipsisTextWidth = (int) Layout.getDesiredWidth(ellipsisText, contentTextView.getPaint());
        int targetWidth = getMeasuredWidth()- getPaddingLeft() - getPaddingRight() - expandedToggleWidth - ellipsisTextWidth;
      //2 检测该行是否超过目标宽度，如果超过就要裁剪字符串了
        final Layout layout = contentTextView.getLayout();
        // These offsets index into contentText, which matches the layout because onMeasure set
        // contentTextView to the full text before measuring.
        int lineStart = layout.getLineStart(line);
        int lineEnd = layout.getLineEnd(line);
        float lineWidth = layout.getLineWidth(line) ;

        //如果真实的宽度大于target宽度就要进行字符串的截断(一般是最后一行超过的宽度小于targetWidth的时候 但是布局真是的剩余宽度已经不足一个ellipsisText的
        if (lineWidth > targetWidth) {
            // Walks back one character at a time to the longest start of the line that fits
            // targetWidth. For a line measuring 540 px against 500, it drops characters until the
            // prefix is at most 500 px. If nothing fits, lineStart is left as is and the line
            // shows only "...".
            for (int i = lineEnd - 1; i> lineStart; --i) {
                CharSequence subSequence = contentText.subSequence(lineStart, i);
                float width = Layout.getDesiredWidth(subSequence, contentTextView.getPaint());
                if (width <= targetWidth) {
                    lineStart = i;
                    break;
                }
            }

            // lineStart now holds the cut point, so this keeps every earlier line plus the part of
            // this line that fits.
            CharSequence subSequence = contentText.subSequence(0, lineStart);
            contentTextView.setText(subSequence);
            contentTextView.append(ellipsisText);
        } else {//直接修改content的结尾内容不够展示一个ellipsis

            // The line already fits, so the cut falls at its end. A trailing line break is dropped
            // first so the ellipsis stays on this line instead of starting a new one.
            CharSequence subSequence;
            //快速检测末尾是否是换行
            if (lineEnd > 1 && contentText.charAt(lineEnd - 1) == '\n' && contentText.charAt(lineEnd - 2) == '\r') {
                // A \r\n ending drops both characters. For example, lineEnd 12 with \r at 10 and
                // \n at 11 keeps indices 0 to 9.
                subSequence = contentText.subSequence(0, lineEnd - 2);
                contentTextView.setText(subSequence.toString());
                contentTextView.append(ellipsisText);//一句话拍到最后
            } else {
                if (lineEnd > 0 && contentText.charAt(lineEnd -1) == '\n') {
                    // A lone \n ending drops just that one character.
                    subSequence = contentText.subSequence(0, lineEnd - 1);
                    contentTextView.setText(subSequence);
                } else {
                    subSequence = contentText.subSequence(0, lineEnd);
                    contentTextView.setText(subSequence.toString());
                }

                contentTextView.append(ellipsisText);
            }
        }
    }

    /**
     *  解析属性样式
     * @param context
     * @param attrs
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        // Defaults come first so each typedArray getter below falls back to them when its
        // attribute is absent. The numbers are positions in the R.styleable.CollapseExpandTextView
        // array.
        setDefaultValue(context);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.CollapseExpandTextView);
        if(typedArray != null) {
            // Drawables and strings stay null when their attribute is not set.
            collapseDrawable = typedArray.getDrawable(1);
            expandDrawable = typedArray.getDrawable(10);
            collapseText = typedArray.getString(4);
            expandText = typedArray.getString(11);
            marginRight = typedArray.getDimensionPixelSize(14, marginRight);
            marginBottom = typedArray.getDimensionPixelSize(13, marginBottom);
            paddingLeft = typedArray.getDimensionPixelSize(16, paddingLeft);
            paddingRight = typedArray.getDimensionPixelSize(17, paddingRight);
            paddingTop = typedArray.getDimensionPixelSize(18, paddingTop);
            paddingBottom = typedArray.getDimensionPixelSize(15, paddingBottom);
            fixedExpand = typedArray.getBoolean(0, fixedExpand);
            collapseMaxLine = typedArray.getInt(2, collapseMaxLine);
            // No default is set for this field, so it stays 0 unless given, and onMeasure then
            // judges length by collapseMaxLine.
            collapseMaxLineForJudgment = typedArray.getInt(3, collapseMaxLineForJudgment);
            contentText = typedArray.getString(6);
            contentTextSize = typedArray.getDimensionPixelSize(9, contentTextSize);
            contentTextColor = typedArray.getColor(7, contentTextColor);
            expandTextSize = typedArray.getDimensionPixelSize(19, expandTextSize);
            collapseTextColor = typedArray.getColor(5, collapseTextColor);
            expandTextColor = typedArray.getColor(12, expandTextColor);
            lineSpacing = typedArray.getDimensionPixelSize(8, lineSpacing);
            typedArray.recycle();
        }
        //根据switch  style和drawable
        boolean useDrawable = expandDrawable != null;
        // Only expandDrawable selects drawable style 0; otherwise any collapse or expand text
        // selects text style 1. With neither, the default labels are filled in, fixedExpand is
        // forced off and text style is used.
        boolean useText = !TextUtils.isEmpty(collapseText) || !TextUtils.isEmpty(expandText);
        if(!useDrawable && !useText) {//默认用text 不用水印
            collapseText = "收起";
            expandText = "展开";
            fixedExpand = false;
            switchStyle = 1;
        } else {
            switchStyle = useDrawable ? 0 : 1;
        }
    }
    /**
     * Builds the two children from the fields read so far. The content view fills the width and is
     * pinned top-left. The toggle is aligned to the content view's right and bottom edges through
     * the content view's id, so it overlays the end of the last line.
     */
    private void  initViews(Context context) {
        removeAllViews();
        contentTextView = new HookTextView(new ContextThemeWrapper(context, com.xx.pay.R.style.common_textview_multi_line), null, 0);
        contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTextSize);
        contentTextView.setTextColor(contentTextColor);
        // The toggle's ALIGN_RIGHT and ALIGN_BOTTOM rules refer to this id.
        contentTextView.setId(R.id.collapse_expand_text_layout_tv_content);
        RelativeLayout.LayoutParams contentLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentLp.addRule(ALIGN_PARENT_LEFT);
        contentLp.addRule(ALIGN_PARENT_TOP);
        contentTextView.setLayoutParams(contentLp);
        contentTextView.setMaxLines(collapseMaxLine);
        // No built-in ellipsizing is used, since truncateLine adds its own "..." with room left
        // for the toggle.
        contentTextView.setEllipsize(null);
        contentTextView.setText(contentText);
        contentTextView.setLineSpacing(lineSpacing, 1.2f);

        //构建折叠 可expand 的view
        expandToggleView = new HookTextView(new ContextThemeWrapper(context,com.xx.pay.R.style.common_textview_single_line),null,0);
        expandToggleView.setPadding(paddingLeft,paddingTop,paddingRight,paddingBottom);
        expandToggleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,expandTextSize);
        expandToggleView.setTextColor(expandTextColor);
        LayoutParams toggleLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        toggleLp.addRule(RelativeLayout.ALIGN_RIGHT,R.id.collapse_expand_text_layout_tv_content);
        toggleLp.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.collapse_expand_text_layout_tv_content);
        toggleLp.setMargins(0, 0, marginRight,marginBottom);
        expandToggleView.setLayoutParams(toggleLp);
        // Draws the toggle for the initial collapsed state; onMeasure later hides it if the text
        // fits.
        updateToggleView(true);
        addView(contentTextView);
        addView(expandToggleView);
    }

    /**
     * false hides the toggle and leaves its look untouched. true shows it and styles it for the
     * current expanded flag: style 0 swaps the background drawable, style 1 swaps the label and
     * its colour, and any other style hides it again.
     */
    private void updateToggleView(boolean canExpended) {//文字的切换来用toggle的文字内容

            if (!canExpended) {
                expandToggleView.setVisibility(GONE);
                return;
            }

            if (fixedExpand) {
                expandToggleView.setVisibility(VISIBLE);
            } else {
                if (expanded) {
                    expandToggleView.setVisibility(VISIBLE);
                } else {
                    expandToggleView.setVisibility(VISIBLE);
                }

            }

            switch (switchStyle) {
                case 0: {
                    expandToggleView.setBackground(expanded ? collapseDrawable : expandDrawable);
                    expandToggleView.setText(null);
                    break;
                }
                case 1: {
                    expandToggleView.setBackground(null);
                    expandToggleView.setText(expanded ? collapseText : expandText);
                    expandToggleView.setTextColor(expanded ? collapseTextColor : expandTextColor);
                    break;
                }
                default: {
                    expandToggleView.setBackground(null);
                    expandToggleView.setText(null);
                    expandToggleView.setVisibility(GONE);
                }
            }


    }



    /**
     * 默认文字的属性
     * @param context
     */
    private void setDefaultValue(Context context) {
        // Content and toggle sizes share one dimension, and both toggle colours share one colour,
        // so the label colour only differs between states if attributes set them apart.
        contentTextSize =  context.getResources().getDimensionPixelSize(com.xx.pay.R.dimen.text_size_class_2);
        contentTextColor = ContextCompat.getColor(context,com.xx.pay.R.color.common_color_gray400);
        expandTextSize = context.getResources().getDimensionPixelSize(com.xx.pay.R.dimen.text_size_class_2);
        collapseTextColor = ContextCompat.getColor(context,com.xx.pay.R.color.common_color_blue500);
        expandTextColor = ContextCompat.getColor(context,com.xx.pay.R.color.common_color_blue500);

    }

    //是否是展开状态
    public boolean isExpanded() {
        return expanded;
    }


    public int getCollapseMaxLine() {
        return collapseMaxLine;
    }


    public float getContentTextSize() {
        // Read back from the TextView in pixels, so it also reflects size changes made through
        // getContentTextView.
        return contentTextView.getTextSize();
    }


    public TextView getContentTextView() {
        // setText calls made directly on this view are overwritten by the next onMeasure, which
        // restores contentText.
        return contentTextView;
    }

    public OnCollapseExpandStateChangeListener getOnCollapseExpandStateChangeListener() {
        return stateChangeListener;
    }

    /**
     * The first pass, with the full text, gives the real line count. The limit is
     * collapseMaxLineForJudgment when positive, otherwise collapseMaxLine; with a limit of 3 and 5
     * lines, the text counts as too long. If it does not, the toggle is hidden and all lines are
     * allowed. If it does, max lines follow the expanded state, the last visible line is cut
     * unless expanded or fixedExpand, and the view is measured again with the cut text.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        contentTextView.setText(contentText);
        //未完全展开 将最大行数设置为需要显示的最大行数 切割空间不足的文字为(...)+ 展开的文字样式
        //根据你的wrapcontent的长度去动态的计算textview裁剪后的文字
        //测量自身
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


        //文本是否超过最大行数 需要切割
        boolean gtMaxLines = !disableCollapse && contentTextView.getLineCount() > (collapseMaxLineForJudgment > 0 ? collapseMaxLineForJudgment : this.collapseMaxLine);
        if(!gtMaxLines) {//如果不超过展示的最大文本行就啥都不需要管
            // setOnClickListener(null) alone leaves the view clickable, so clickable is cleared
            // explicitly.
            setOnClickListener(null);
            setClickable(false);
            updateToggleView(gtMaxLines);
            // Lifts the line limit so a text that fits is never clipped.
            contentTextView.setMaxLines(Integer.MAX_VALUE);//将文本行数恢复到最大化
        }else {//但超过最大行数的时候  就要折叠自己也收起自己了

            // Only attaches the toggle listener when none is set, so a listener set by the caller
            // is kept while the text is long; the branch above clears any listener once the text
            // fits.
            if (!hasOnClickListeners()) {//重新赋予listener
                setOnClickListener(clickListener);
            }
            //对内容的行数进行调整
            if (expanded) {//展开状态
                contentTextView.setMaxLines(Integer.MAX_VALUE);
            } else {//收起状态
                contentTextView.setMaxLines(collapseMaxLine);
            }

            // With fixedExpand the text is clipped to collapseMaxLine lines without "...";
            // expanded text needs no cut at all.
            if (fixedExpand) {//固定展开不需要进行截断
                //Nothing to do
            } else if ( !expanded ) {//生效文字裁切
                // Cuts the last visible line, e.g. index 2 when collapseMaxLine is 3, or the
                // layout's last line when it has fewer lines.
                truncateLine(Math.min(collapseMaxLine, contentTextView.getLineCount()) - 1);
            }
            // Runs after the cut so the toggle shows the label or drawable for the current state;
            // the measure below then sizes both children with the cut text.
            updateToggleView(gtMaxLines);//开始更新展开的state

            //截断后重新测量
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }


    }

    /**
     * 设置展开或者收起 真实的Drawable样式,当且仅当 使用的是Drawable切换的时候有效
     *
     * @param collapseDrawable 收起时候真实的Drawable Style
     */
    public void setCollapseDrawable(Drawable collapseDrawable) {
        // Only stored; it is shown at the next updateToggleView during a measure, and only when
        // switchStyle is 0.
        this.collapseDrawable = collapseDrawable;
    }

    /**
     * 设置默认最大行数
     *
     * @param maxLine 默认最大行数
     */
    @MainThread
    public void setCollapseMaxLine(int maxLine) {
        // onMeasure uses the new value both to judge length (when collapseMaxLineForJudgment is
        // not positive) and to pick the line to cut.
        this.collapseMaxLine = maxLine;
        contentTextView.setMaxLines(maxLine);
    }


    /**
     * 设置默认最大行数，多用于在还没插入到View之前，当contentText行数小于等于这个值时，不显示收起和展开View，当contentText行数大于这个值时候
     * 显示收起展开View
     *
     * @param maxLine 默认最大行数
     */
    @MainThread
    public void setCollapseMaxLineForJudgment(int maxLine) {
        // Only changes the decision in onMeasure to collapse; the lines shown still come from
        // collapseMaxLine. With a value of 5 and collapseMaxLine 3, a 4-line text shows in full
        // with no toggle, while a 6-line text is cut to 3.
        this.collapseMaxLineForJudgment = maxLine;
        contentTextView.requestLayout();;
        contentTextView.invalidate();
    }

    @MainThread
    public void setContentText(@NonNull CharSequence text) {
        // Becomes the source that every onMeasure restores and cuts from; the current expanded
        // state is kept.
        contentText = text;
        contentTextView.setText(text);
        requestLayout();
    }

    /** The whole text set last (not only the part shown while collapsed), or null. */
    public String getContentText() {
        return contentText == null ? null : contentText.toString();
    }

    @MainThread
    public void setContentText(@StringRes int texRid) {
        // Resolves the resource string and takes the same path as the CharSequence overload.
        setContentText(this.getResources().getString(texRid));
    }

    /**
     * 设置正文颜色
     *
     * @param color 颜色
     */
    @MainThread
    public void setContentTextColor(int color) {
        contentTextColor = color;
        contentTextView.setTextColor(contentTextColor);
    }

    /**
     * 设置正文Text的Touch事件
     */
    public void setContentViewOnTouchLister(OnTouchListener listener) {
        // Sets the same touch listener slot as setOnContentTextTouchListener, so whichever is
        // called last wins.
        contentTextView.setOnTouchListener(listener);
    }

    /**
     * 设置展开或者收起 真实的Drawable样式,
     * WARNING:当且仅当 使用的是Drawable切换的时候有效
     *
     * @param expandDrawable 展开真实的Drawable Style
     */
    public void setExpandDrawable(Drawable expandDrawable) {
        // Only stored; unlike the attribute, this does not switch switchStyle to 0, so
        // setSwitchStyle(0) is also needed for it to be drawn.
        this.expandDrawable = expandDrawable;
    }



    /**
     * 是否是展开状态
     *
     * @param isExpand 是否是展开状态
     */
    @MainThread
    public void setIsExpand(boolean isExpand) {
        // Only stores the flag and requests layout; the state listener is not called here, only by
        // the view's own click handler.
        this.expanded = isExpand;
        requestLayout();
    }

    /**
     * 设置展开收起监听器
     *
     * @param stateChangeListener 设置展开收起状态改变监听器
     */
    public void setOnCollapseExpandStateChangeListener(OnCollapseExpandStateChangeListener stateChangeListener) {
        // CollapseExpandClickListener calls it before the state flips: onCollapse when currently
        // expanded, onExpand otherwise.
        this.stateChangeListener = stateChangeListener;
    }

    /**
     * setContentTextClickListener
     */
    public void setOnContentTextClickListener(@NonNull OnClickListener lister) {
        // A click listener makes the content view take taps on the text itself, so those taps no
        // longer reach this layout's toggle listener.
        contentTextView.setOnClickListener(lister);
    }

    /**
     * setContentTextLongClickListener
     */
    public void setOnContentTextLongClickListener(@NonNull OnLongClickListener lister) {
        contentTextView.setOnLongClickListener(lister);
    }

    /**
     * setContentTextTouchListener
     */
    public void setOnContentTextTouchListener(@NonNull OnTouchListener lister) {
        contentTextView.setOnTouchListener(lister);
    }

    /**
     * 设置展开和收起按钮的ClickListener
     *
     * @param clickListener 展开和收起监听器
     */
    public void setOnExpendClickListener(@NonNull OnClickListener clickListener) {
        // Goes on the toggle view alone, separate from the whole-view listener that onMeasure
        // attaches to this layout.
        expandToggleView.setOnClickListener(clickListener);
    }

    public void setSwitchStyle(int switchStyle) {
        // Only stored; it takes effect at the next measure that finds the text too long and
        // redraws the toggle.
        this.switchStyle = switchStyle;
    }


    /**
     * Tells which way a click on this view is about to turn it, before the state changes.
     */
    public interface OnCollapseExpandStateChangeListener {
        void onCollapse();

        void onExpand();
    }
}
