package com.qq.reader.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.qq.reader.widget.TabInfo;

import java.util.List;

/**
 * The tab row above a ViewPager: one tab per page (the adapter's own view when it is a
 * TitleTabProvider, else its page title), a click selects the page, and a line under the current
 * tab follows the scrolling.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /** An adapter that gives its own view for each tab. */
    public interface TitleTabProvider {
        View getTabTitleView(int index);
    }

    protected LinearLayout tabsContainer;
    protected ViewPager pager;
    protected ViewPager.OnPageChangeListener delegatePageListener;
    protected ViewPager.OnPageChangeListener titlePageListener;
    protected int currentPosition;
    protected float currentPositionOffset;
    protected boolean shouldExpand;
    protected int indicatorHeight;
    /** Width (px) of the line under the current tab, centred on it; 0 spans the whole tab. */
    protected int indicatorWidth;
    protected int indicatorBottomPadding;
    protected final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The tabs' titles when the adapter gives none, and how many tabs share the strip's width. */
    protected List<TabInfo> tabInfos;
    protected int visibleTabCount;
    /** Text colours and sizes (px) of the tab titles; 0 keeps the title's own. */
    protected int textColor;
    protected int selectedTextColor;
    protected int textSize;
    protected int selectedTextSize;
    protected int tabPaddingLeftRight = -1;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorHeight = dp(2);
        indicatorPaint.setColor(Color.parseColor("#FF4A84F5"));
        initAttributes(context, attrs);
    }

    /** Subclasses read their own attributes here. */
    protected void initAttributes(Context context, AttributeSet attrs) {
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        if (pager == null || pager.getAdapter() == null) {
            return;
        }
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                currentPositionOffset = positionOffset;
                scrollToChild(position);
                invalidate();
                if (delegatePageListener != null) delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                if (titlePageListener != null) titlePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                updateSelection(position);
                if (delegatePageListener != null) delegatePageListener.onPageSelected(position);
                if (titlePageListener != null) titlePageListener.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (delegatePageListener != null) delegatePageListener.onPageScrollStateChanged(state);
                if (titlePageListener != null) titlePageListener.onPageScrollStateChanged(state);
            }
        });
        notifyDataSetChanged();
    }

    /** Told the position of a tab the user clicks, for the screen's click statistics. */
    public interface OnTabClickForStat {
        void onClick(int pos);
    }

    protected OnTabClickForStat onTabClickForStat;

    public void setOnTabClickForStat(OnTabClickForStat listener) {
        onTabClickForStat = listener;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegatePageListener = listener;
    }

    /** A second listener, for the title's own reactions to page changes. */
    public void setOnPageChaneListenerForTitle(ViewPager.OnPageChangeListener listener) {
        titlePageListener = listener;
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        notifyDataSetChanged();
    }

    /**
     * The tabs of the strip: their titles stand in for the adapter's page titles, and when there
     * are no more than visibleTabCount of them they share the strip's width.
     */
    public void setTabList(int visibleTabCount, List<TabInfo> tabs) {
        this.visibleTabCount = visibleTabCount;
        this.tabInfos = tabs;
        notifyDataSetChanged();
    }

    public void setTextColor(int color) {
        textColor = color;
        updateSelection(currentPosition);
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
        updateSelection(currentPosition);
    }

    /** The title size of the other tabs, in px. */
    public void setTextSize(int px) {
        textSize = px;
        updateSelection(currentPosition);
    }

    /** The title size of the current tab, in px. */
    public void setSelectedTextSize(int px) {
        selectedTextSize = px;
        updateSelection(currentPosition);
    }

    /** The left and right padding of each tab, in px. */
    public void setTabPaddingLeftRight(int px) {
        tabPaddingLeftRight = px;
        notifyDataSetChanged();
    }

    /** Selects the tab and shows its page. */
    public void setCurrentItem(int position) {
        if (pager != null) {
            pager.setCurrentItem(position);
        }
        currentPosition = position;
        currentPositionOffset = 0f;
        updateSelection(position);
    }

    public void setIndicatorWidth(int px) {
        indicatorWidth = px;
        invalidate();
    }

    public void setIndicatorBottomPadding(int padding) {
        indicatorBottomPadding = padding;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    public void setIndicatorColorResource(int resId) {
        setIndicatorColor(getResources().getColor(resId));
    }

    /** The indicator line's height in px. */
    public void setIndicatorHeight(int height) {
        indicatorHeight = height;
        invalidate();
    }

    /** The line under the tab row is not needed when there is a single tab or none. */
    public boolean shouldHideTabLine() {
        return tabsContainer.getChildCount() <= 1;
    }

    /** Builds the tabs again from the pager's adapter. */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        if (pager == null || pager.getAdapter() == null) {
            return;
        }
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = adapter instanceof TitleTabProvider ? ((TitleTabProvider) adapter).getTabTitleView(i) : null;
            if (tab == null) {
                TextView text = new TextView(getContext());
                CharSequence title = adapter.getPageTitle(i);
                if (title == null && tabInfos != null && i < tabInfos.size() && tabInfos.get(i) != null) {
                    title = tabInfos.get(i).getTitle();
                }
                text.setText(title == null ? "" : title);
                text.setGravity(Gravity.CENTER);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                int padding = tabPaddingLeftRight >= 0 ? tabPaddingLeftRight : dp(12);
                text.setPadding(padding, 0, padding, 0);
                tab = text;
            }
            if (tab.getParent() instanceof LinearLayout) {
                ((LinearLayout) tab.getParent()).removeView(tab);
            }
            final int index = i;
            tab.setOnClickListener(v -> {
                if (pager != null) {
                    pager.setCurrentItem(index);
                }
                if (onTabClickForStat != null) {
                    onTabClickForStat.onClick(index);
                }
            });
            boolean expand = shouldExpand || (visibleTabCount > 0 && adapter.getCount() <= visibleTabCount);
            LinearLayout.LayoutParams lp = expand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            tabsContainer.addView(tab, lp);
        }
        syncWithViewPager();
    }

    /** Style of the tab row its screen asked for (initTabs). */
    protected int tabStyle;

    /**
     * Sets up the tab row of a screen: the style it asks for and the tabs, which are built from
     * the pager's adapter (its pages are the tabs given).
     */
    public void initTabs(int style, java.util.List<com.qq.reader.widget.TabInfo> tabs) {
        tabStyle = style;
        notifyDataSetChanged();
    }

    /** Marks the tab selected. */
    public void setSelectedTab(int index) {
        updateSelection(index);
    }

    /** Takes the pager's current page as the selected tab. */
    public void syncWithViewPager() {
        if (pager != null) {
            currentPosition = pager.getCurrentItem();
            currentPositionOffset = 0f;
            updateSelection(currentPosition);
        }
    }

    protected void updateSelection(int position) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            tab.setSelected(i == position);
            if (tab instanceof TextView) {
                TextView text = (TextView) tab;
                int color = i == position && selectedTextColor != 0 ? selectedTextColor : textColor;
                if (color != 0) {
                    text.setTextColor(color);
                }
                int size = i == position && selectedTextSize > 0 ? selectedTextSize : textSize;
                if (size > 0) {
                    text.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                }
            }
        }
        invalidate();
    }

    private void scrollToChild(int position) {
        View child = tabsContainer.getChildAt(position);
        if (child != null) {
            smoothScrollTo(Math.max(0, child.getLeft() - (getWidth() - child.getWidth()) / 2), 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawRedDots(canvas);
        View current = tabsContainer.getChildAt(currentPosition);
        if (current == null) {
            return;
        }
        float left = current.getLeft();
        float right = current.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        if (next != null && currentPositionOffset > 0f) {
            left += (next.getLeft() - left) * currentPositionOffset;
            right += (next.getRight() - right) * currentPositionOffset;
        }
        if (indicatorWidth > 0) {
            float center = (left + right) / 2f;
            left = center - indicatorWidth / 2f;
            right = center + indicatorWidth / 2f;
        }
        float bottom = getHeight() - indicatorBottomPadding;
        canvas.drawRect(left, bottom - indicatorHeight, right, bottom, indicatorPaint);
    }

    /** Tabs that show a red dot at their top right corner. */
    protected final java.util.Set<Integer> redDotTabs = new java.util.HashSet<>();
    protected final Paint redDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public void showRedDot(int index) {
        redDotTabs.add(index);
        invalidate();
    }

    public void hideRedDot(int index) {
        redDotTabs.remove(index);
        invalidate();
    }

    private void drawRedDots(Canvas canvas) {
        redDotPaint.setColor(Color.parseColor("#FFF54A4A"));
        float radius = dp(3);
        for (Integer index : redDotTabs) {
            View tab = tabsContainer.getChildAt(index);
            if (tab == null) {
                continue;
            }
            float cx = tab.getRight() - dp(8);
            float cy = tab.getTop() + dp(8);
            canvas.drawCircle(cx, cy, radius, redDotPaint);
        }
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
