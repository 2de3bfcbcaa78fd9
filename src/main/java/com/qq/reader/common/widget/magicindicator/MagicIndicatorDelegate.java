/*
 * Wraps MagicIndicator setup around a ViewPager and a list of TabInfo, and leaves the look of the
 * titles and indicator to subclasses. The constructor registers the delegate on the pager's
 * adapter, if one is set, so adapter data changes call refresh. initNavigator builds the
 * CommonNavigator and its adapter once, attaches them to the MagicIndicator, and listens for page
 * changes to track selectedPosition. initNavigator must run before refresh or onChanged, because
 * both use the adapter it creates.
 */
package com.qq.reader.common.widget.magicindicator;

import android.content.Context;
import android.database.DataSetObserver;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.qq.reader.module.feed.widget.tabs.ArcPageIndicator;
import com.qq.reader.module.feed.widget.tabs.FeedCommonPagerTitleView;
import com.qq.reader.widget.TabInfo;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * MagicIndicator封装，便于使用
 */
public abstract class MagicIndicatorDelegate extends DataSetObserver implements ViewPager.OnPageChangeListener {

    /**
     * MagicIndicator Navigator adapter 对象 便于更新
     */
    private CommonNavigatorAdapter navigatorAdapter;

    /**
     * 维护所有TitleView的引用
     */
    protected List<FeedCommonPagerTitleView> titleViews = new ArrayList<>();

    /**
     * Magic Indicator
     */
    private MagicIndicator magicIndicator;

    /**
     * Built by createNavigator, which subclasses may override. Together with navigatorAdapter, a
     * null value tells initNavigator that setup is still needed.
     */
    private CommonNavigator navigator;

    /**
     * ViewPager
     */
    protected ViewPager viewPager;

    /**
     * 各个Tab数据
     */
    protected List<TabInfo> tabInfos;

    /**
     * Context实例
     */
    protected Context context;

    /**
     * 选中及未选中文本颜色
     */
    protected int[] titleColors;

    /**
     * 当前选中的位置
     */
    protected int selectedPosition;

    /**
     * 当前Indicator的引用
     */
    protected IPagerIndicator indicator;

    public MagicIndicatorDelegate(Context context, MagicIndicator indicator, ViewPager viewPager, List<TabInfo> tabs) {
        this.magicIndicator = indicator;
        this.context = context;
        this.viewPager = viewPager;
        this.tabInfos = tabs;
        // Only an adapter already set on the pager at construction is observed; one set later
        // never reaches onChanged.
        PagerAdapter pagerAdapter = viewPager.getAdapter();
        if (pagerAdapter != null) {
            pagerAdapter.registerDataSetObserver(this);
        }
    }

    protected CommonNavigator createNavigator(Context context) {
        return new CommonNavigator(context);
    }

    /**
     * 初始化相关组建，如果已经创建直接刷新
     */
    public void initNavigator() {
        // Setup runs only while the navigator or its adapter is missing, so repeated calls do not
        // add the page-change listener twice. Every call ends in refresh.
        if (navigator == null || navigatorAdapter == null) {
            navigator = createNavigator(this.context);
            navigator.setAdjustMode(isAdjustMode());
            navigatorAdapter = new CommonNavigatorAdapter() {
                @Override
                public int a() {
                    // A null tab list gives zero titles.
                    return tabInfos == null ? 0 : tabInfos.size();
                }

                @Override
                public IPagerIndicator b(Context context) {
                    // The result is kept in the indicator field for setIndicatorColor; a subclass
                    // that returns null leaves the field null.
                    indicator = createIndicator(context);
                    return indicator;
                }

                @Override
                public IPagerTitleView c(Context context, int index) {
                    return createTitleView(context, index);
                }

            };
            navigator.setAdapter(navigatorAdapter);
            magicIndicator.setNavigator(navigator);

            viewPager.addOnPageChangeListener(this);

            ViewPagerHelper.a(magicIndicator, viewPager);
        }

        refresh();
    }

    /**
     * 刷新TabIndicator
     */
    public void refresh() {
        // Dereferences navigatorAdapter, so it needs initNavigator to have run first.
        titleViews.clear();
        navigatorAdapter.e();
    }

    /**
     * 创建Indicator
     */
    protected abstract IPagerIndicator createIndicator(Context context);

    /**
     * 创建Titleview
     */
    protected abstract IPagerTitleView createTitleView(Context context, int index);

    /**
     * 是否均分 Tab 宽度
     */
    protected boolean isAdjustMode() {
        return false;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * 设置Tab指示器颜色
     *
     * @param color
     */
    public void setIndicatorColor(int color) {
        // Has no effect for other indicator types or before an indicator has been created.
        if (indicator instanceof ArcPageIndicator) {
            ((ArcPageIndicator) indicator).setColor(color);
            ((ArcPageIndicator) indicator).invalidate();
        }
    }

    /**
     * 主动改变Navigator选中的位置
     */
    public void selectNavigatorPage(int position) {
        // Ignored until initNavigator has built the navigator. It changes neither the ViewPager
        // nor selectedPosition.
        if (navigator != null) {
            navigator.onPageSelected(position);
        }
    }

    /**
     * 对当前View重新应用颜色
     */
    public void applyTitleColors() {
        // titleColors must hold at least two entries, selected color first. Each title's own color
        // array is overwritten in place, and then its current color is picked by comparing its
        // list position with selectedPosition. For example, with selectedPosition 2, the third
        // title gets titleColors[0] and every other title gets titleColors[1].
        for (int i = 0; i < titleViews.size(); i++) {
            FeedCommonPagerTitleView titleView = titleViews.get(i);
            int[] oldColors = titleView.getColors();
            if (oldColors != null && oldColors.length >= 2) {
                oldColors[0] = titleColors[0];
                oldColors[1] = titleColors[1];
            }
            if (selectedPosition == i) {
                titleView.setTitleColor(titleColors[0]);
            } else {
                titleView.setTitleColor(titleColors[1]);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The only assignment of selectedPosition. It stays 0 until initNavigator registers this
        // listener and a page is selected.
        selectedPosition = position;
    }

    /**
     * 更新Tab选中和未选中文本颜色
     *
     * @param titleColors
     */
    public void setTitleColors(int[] titleColors) {
        // Stores the array reference without repainting anything; applyTitleColors or newly
        // created titles pick it up.
        this.titleColors = titleColors;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        // Any change in the pager adapter's data refreshes the tabs.
        refresh();
    }

    @Override
    public void onInvalidated() {
        super.onInvalidated();
    }
}
