/*
 * Draws a row of equal-width tab labels over a background drawable, with an indicator drawable
 * that slides beneath them, and keeps it in step with a RankBaseViewPager. The pager reports
 * movement through the page-change callbacks, which store a fractional scrollPosition and a
 * selectedPage and then invalidate. onDraw paints background, indicator and labels in that order
 * from those two values and the size cached in onLayout. Label colours fade between two colours by
 * distance from scrollPosition, and the selected label is bold. A tap that starts and ends on the
 * same tab moves the pager through setCurPage. setViewPager(RankBaseViewPager) must run before
 * syncWithViewPager or setTabStrList, which read the pager directly.
 */
package com.qq.reader.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.qq.reader.widget.RankBaseViewPager;
import com.xx.reader.R;

public class MonthAreaTabStrip
        extends PagerSlidingTabStrip implements ViewPager.OnPageChangeListener {

    /**
     * Labels, one per pager page once fitted to the adapter; an empty entry leaves its tab slot
     * blank.
     */
    private String[]            tabTitles;

    private Drawable            transparentBackground;
    private Drawable            opaqueBackground;
    private Drawable            indicator;
    private int                 startColor;
    private int                 endColor;
    private int                 textSize;
    private Paint               textPaint;
    private int                 viewWidth;
    private int                 viewHeight;
    /**
     * Fractional page position, e.g. 1.4 while moving from page 1 toward page 2; drives the
     * indicator offset and the label colours.
     */
    private float               scrollPosition;
    /**
     * Page whose label is drawn bold; it changes on selection, not while a drag is under way.
     */
    private int                 selectedPage;
    private boolean             transparent; // true draws the transparent background, false the opaque one

    /**
     * Tab index under the last ACTION_DOWN, or -1 when no tap is in progress.
     */
    private int                 touchedTab;
    private RankBaseViewPager   viewPager;

    public MonthAreaTabStrip(Context context) {
        super(context);
        tabTitles = new String[0];
        transparentBackground = null;
        opaqueBackground = null;
        indicator = null;
        startColor = 0;
        endColor = 0;
        textSize = 0;
        textPaint = null;
        scrollPosition = 0;
        selectedPage = 0;
        transparent = true;

        touchedTab = -1;
        viewPager = null;
        initAttributes(context, null);
    }

    public MonthAreaTabStrip(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        tabTitles = new String[0];
        transparentBackground = null;
        opaqueBackground = null;
        indicator = null;
        startColor = 0;
        endColor = 0;
        textSize = 0;
        textPaint = null;
        scrollPosition = 0;
        selectedPage = 0;
        transparent = true;

        touchedTab = -1;
        viewPager = null;
        initAttributes(context, attrs);
    }

    public MonthAreaTabStrip(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        tabTitles = new String[0];
        transparentBackground = null;
        opaqueBackground = null;
        indicator = null;
        startColor = 0;
        endColor = 0;
        textSize = 0;
        textPaint = null;
        scrollPosition = 0;
        selectedPage = 0;
        transparent = true;

        touchedTab = -1;
        viewPager = null;
        initAttributes(context, attrs);
    }

    /**
     * Linearly interpolates each ARGB channel from srcColor toward dstColor, so ratio 0 yields
     * srcColor and 1 yields dstColor; alpha 0xFF toward 0x00 at ratio 0.5 gives 255 - 127.5,
     * truncated to 127.
     */
    private int blendColor(int srcColor,int dstColor,float ratio) {
        int[] offset = {24,16,8,0};
        int[] channel = new int[4];

        for (int i = 0; i < 4; ++i) {
            int srcChannel = (srcColor >> offset[i]) & 0xFF;
            int dstChannel = (dstColor >> offset[i]) & 0xFF;
            channel[i] = (int)(srcChannel + (dstChannel - srcChannel) * ratio);
        }
        int newColor = Color.argb(channel[0],channel[1],channel[2],channel[3]);
        return newColor;
    }

    /**
     * Each drawable is drawn at its intrinsic minimum size from the top-left corner, not stretched
     * to the view; if the drawable for the current mode is missing, nothing is drawn.
     */
    private void drawBackground(Canvas canvas) {
        if (transparent) {
            if (transparentBackground == null)
                return;

            transparentBackground.setBounds(0,
                    0,
                    transparentBackground.getMinimumWidth(),
                    transparentBackground.getMinimumHeight());

            transparentBackground.draw(canvas);
        } else {
            if (opaqueBackground == null)
                return;

            opaqueBackground.setBounds(0,
                    0,
                    opaqueBackground.getMinimumWidth(),
                    opaqueBackground.getMinimumHeight());

            opaqueBackground.draw(canvas);
        }
    }

    private void drawIndicator(Canvas canvas) {
        if (indicator == null || tabTitles == null || tabTitles.length == 0)
            return;

        int indicatorWidth = indicator.getMinimumWidth();
        int indicatorHeight = indicator.getMinimumHeight();
        // Integer tab width times the fractional position: a 300 px view with 3 tabs gives 100 px
        // tabs, and scrollPosition 1.5 puts the indicator's left edge at x = 150.
        int indicatorLeft = (int)(viewWidth / tabTitles.length * scrollPosition);
        // The indicator keeps its intrinsic size and is centred vertically; it is not stretched to
        // the tab width.
        int indicatorTop = (viewHeight - indicatorHeight) / 2;

        indicator.setBounds(indicatorLeft,
                indicatorTop,
                indicatorLeft + indicatorWidth,
                indicatorTop + indicatorHeight);

        indicator.draw(canvas);
    }

    private void drawTabLabels(Canvas canvas) {
        if (tabTitles == null || tabTitles.length == 0)
            return;

        int tabCount = tabTitles.length;
        int tabWidth = viewWidth / tabCount;

        for (int i = 0; i < tabCount; ++i) {
            String tabStr = tabTitles[i];

            if (TextUtils.isEmpty(tabStr))
                continue;

            int labelLength = (int) textPaint.measureText(tabStr);
            Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();

            // Centres the label horizontally inside its tab slot.
            int labelX = i * tabWidth + tabWidth / 2 - labelLength / 2;
            // Places the baseline so the ascent-to-descent box is centred; with height 100, ascent
            // -20 and descent 6 the baseline is 50 - 13 + 20 = 57.
            int labelY = viewHeight / 2 - (fontMetricsInt.descent - fontMetricsInt.ascent) / 2 - fontMetricsInt.ascent;

            // The label at scrollPosition gets endColor and fades to startColor one tab away on
            // either side. At scrollPosition 1.25, tab 1 uses ratio 0.25 (mostly endColor), tab 2
            // takes the next branch with ratio 0.75, and tab 0, 1.25 away, gets plain startColor.
            if (scrollPosition - i >= 0.0f && scrollPosition - i < 1.0f) {
                int blendColor = blendColor(endColor,startColor,scrollPosition - i);
                textPaint.setColor(blendColor);
            } else if (scrollPosition - i < 0.0f && scrollPosition - i >= -1.0f) {
                int blendColor = blendColor(endColor,startColor,i - scrollPosition);
                textPaint.setColor(blendColor);
            } else {
                textPaint.setColor(startColor);
            }

            // The paint is shared by all labels, so colour and typeface are set again for every
            // tab.
            if (selectedPage == i)
                textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            else
                textPaint.setTypeface(Typeface.DEFAULT);

            canvas.drawText(tabStr, labelX, labelY, textPaint);
        }
    }

    @Override
    protected void initAttributes(Context context,AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.MonthAreaTabStrip);

            startColor = typedArray.getColor(3,
                    ContextCompat.getColor(context,R.color
                            .skin_set_localstack_tab_textcolor_startcolor));

            endColor = typedArray.getColor(4,
                    ContextCompat.getColor(context,R.color.skin_set_localstack_tab_textcolor_endcolor));

            textSize = typedArray.getDimensionPixelSize(5,28);

            transparentBackground = typedArray.getDrawable(1);
            opaqueBackground = typedArray.getDrawable(0);

            indicator = typedArray.getDrawable(2);

            typedArray.recycle();
        } else {
            startColor = ContextCompat.getColor(context,R.color.skin_set_localstack_tab_textcolor_startcolor);
            endColor = ContextCompat.getColor(context,R.color.skin_set_localstack_tab_textcolor_endcolor);
            textSize = 28;
        }

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(startColor);
        textPaint.setTextSize(textSize);
        // Lets onDraw be called; otherwise a view marked as not drawing would never paint the
        // strip.
        setWillNotDraw(false);
    }

    @Override
    public void syncWithViewPager() {
        // Needs the pager from setViewPager(RankBaseViewPager); snaps both position and selection
        // to the current page with no animation.
        scrollPosition = viewPager.getCurrentItem();
        selectedPage = viewPager.getCurrentItem();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBackground(canvas);
        drawIndicator(canvas);
        drawTabLabels(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Cached because drawing and touch mapping divide this width among the tabs.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int width;
        int height;

        // With an AT_MOST spec and a transparent background, the strip takes that drawable's
        // intrinsic size; otherwise the measure spec decides.
        if (modeWidth != MeasureSpec.AT_MOST || transparentBackground == null)
            width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        else
            width = transparentBackground.getMinimumWidth();

        if (modeHeight != MeasureSpec.AT_MOST || transparentBackground == null)
            height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        else
            height = transparentBackground.getMinimumHeight();

        setMeasuredDimension(width, height);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Outside listeners get pager events through delegatePageListener, since this strip is the
        // pager's own listener.
        if (delegatePageListener != null) {
            delegatePageListener.onPageScrollStateChanged(state);
        }
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Page 1 at offset 0.4 gives 1.4, moving the indicator 40% of a tab toward page 2.
        scrollPosition = position + positionOffset;
        if (delegatePageListener != null) {
            delegatePageListener.onPageScrolled(position,positionOffset,positionOffsetPixels);
        }
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // Selection sets a whole-page position so the indicator rests exactly on the chosen tab.
        scrollPosition = position;
        selectedPage = position;

        if (delegatePageListener != null) {
            delegatePageListener.onPageSelected(position);
        }

        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (tabTitles == null || tabTitles.length == 0)
            return false;

        float x = event.getX();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Tab index is x divided by the integer tab width, e.g. x = 250 with 100 px tabs
                // is tab 2.
                touchedTab = (int)(x / (viewWidth / tabTitles.length));
            }
            break;

            case MotionEvent.ACTION_UP: {
                int tabIndex = (int)(x / (viewWidth / tabTitles.length));

                // Only a press and release on the same tab counts as a tap; sliding across tabs
                // does nothing.
                if (tabIndex == touchedTab)
                    setCurPage(tabIndex);

                touchedTab = -1;
            }
            break;

            case MotionEvent.ACTION_CANCEL: {
                touchedTab = -1;
            }
            break;
        }
        // Returning true keeps receiving the gesture, so the matching ACTION_UP arrives here.
        return true;
    }

    public void setCurPage(int position) {

        // Ignores out-of-range positions and calls made before a pager is attached.
        if (position < 0 || position >= tabTitles.length
                || viewPager == null)
            return;

        int deltaPage = Math.abs(viewPager.getCurrentItem() - position);

        // Jumps of more than one page switch without animation and set position and selection
        // directly; an adjacent page scrolls smoothly and the page-change callbacks move the
        // indicator. From page 0, position 3 jumps and position 1 animates.
        if (deltaPage > 1) {
            viewPager.setCurrentItem(position,false);

            scrollPosition = position;
            selectedPage = position;
            invalidate();
        } else {
            viewPager.setCurrentItem(position,true);
        }
    }

    @Keep
    public void setCurSliderPos(float pos) {
        scrollPosition = pos;
        invalidate();
    }

    @Override
    public void setShouldExpand(boolean shouldExpand) {
        // Tabs always share the width equally, so expanding is ignored.
    }

    public void setTabStrList(@NonNull String[] strList) {
        // Copies the array so later edits by the caller do not change the labels; the pager must
        // already be attached, since its adapter is read.
        tabTitles = strList.clone();

        if (viewPager.getAdapter() != null) {
            int adapterCount = viewPager.getAdapter().getCount();
            int tabCount = tabTitles.length;

            // Fits titles to the page count: 3 titles for 5 pages add two empty labels that
            // drawTabLabels skips, while 5 titles for 3 pages drop the last two.
            if (tabCount != adapterCount) {
                String[] bakList = tabTitles.clone();
                tabTitles = new String[adapterCount];

                for (int i = 0; i < adapterCount; ++i) {
                    if (i < tabCount)
                        tabTitles[i] = bakList[i];
                    else
                        tabTitles[i] = "";
                }
            }
        }

        invalidate();
    }

    /** Fits the titles to the pager's adapter again after its pages changed, and redraws. */
    public void refreshTabs() {
        // Without titles or a pager there is nothing to fit, so it only redraws.
        if (tabTitles != null && viewPager != null) {
            setTabStrList(tabTitles);
        } else {
            invalidate();
        }
    }

    /** The month area's pager is a RankBaseViewPager: the strip follows it as setViewPager(RankBaseViewPager) does. */
    @Override
    public void setViewPager(ViewPager pager) {
        if (pager instanceof RankBaseViewPager) {
            setViewPager((RankBaseViewPager) pager);
        } else {
            super.setViewPager(pager);
        }
    }

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
        invalidate();
    }

    public void setViewPager(RankBaseViewPager viewPager) {
        this.viewPager = viewPager;
        scrollPosition = viewPager.getCurrentItem();
        selectedPage = viewPager.getCurrentItem();
        // Routes the pager's page events to this strip's callbacks, which forward them to
        // delegatePageListener.
        this.viewPager.setOnPageChangeListener(this);

        if (viewPager.getAdapter() != null) {
            int adapterCount = viewPager.getAdapter().getCount();
            // A null title array becomes one empty label per page; otherwise titles are padded
            // with empty labels or cut to the page count, as in setTabStrList.
            if (tabTitles == null) {
                tabTitles = new String[adapterCount];
                for (int i = 0; i < tabTitles.length; ++i)
                    tabTitles[i] = "";
            } else {
                int tabCount = tabTitles.length;

                if (tabCount != adapterCount) {
                    String[] bakList = tabTitles.clone();
                    tabTitles = new String[adapterCount];

                    for (int i = 0; i < adapterCount; ++i) {
                        if (i < tabCount)
                            tabTitles[i] = bakList[i];
                        else
                            tabTitles[i] = "";
                    }
                }
            }
        }

        invalidate();
    }
}
