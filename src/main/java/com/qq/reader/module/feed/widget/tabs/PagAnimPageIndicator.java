/*
 * A pager indicator that fans MagicIndicator callbacks out to a list of ICombinationIndicator
 * parts, adding each part that is a View as a child of this layout. Tab positions are kept here
 * and pushed to every part, both when they arrive and when a part is added later. Scroll callbacks
 * are filtered first, so parts get onPageScrolled only with a non-empty position list and an
 * offset of at most 1.
 */
package com.qq.reader.module.feed.widget.tabs;

import android.content.Context;

import com.qq.reader.statistics.hook.view.HookConstraintLayout;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

public class PagAnimPageIndicator extends HookConstraintLayout implements IPagerIndicator {
    private final ArrayList<ICombinationIndicator> indicatorViews = new ArrayList<>();
    private List<PositionData> positions;

    public PagAnimPageIndicator(Context context) {
        super(context);
    }

    /**
     * Returns the live list; adding to it directly skips the child view and the position push that
     * addIndicator does.
     */
    public ArrayList<ICombinationIndicator> getIndicatorViews() {
        return indicatorViews;
    }

    /** Adds a part of the combined indicator; a part that is a view is shown in this layout too. */
    public void addIndicator(ICombinationIndicator indicator) {
        indicatorViews.add(indicator);
        if (indicator instanceof android.view.View) {
            addView((android.view.View) indicator);
        }
        // A part added after positions arrived gets them at once instead of waiting for the next
        // update.
        if (positions != null) {
            indicator.updatePositions(positions);
        }
    }

    @Override
    public void i(List<PositionData> positions) {
        this.positions = positions;
        for (ICombinationIndicator indicator : indicatorViews) {
            indicator.updatePositions(positions);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // These guards protect the parts, which index positions with no checks of their own.
        if (positions == null || positions.isEmpty()) {
            return;
        }
        if (positionOffset > 1) {
            return;
        }
        for (ICombinationIndicator indicator : indicatorViews) {
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int i) {
        for (ICombinationIndicator indicator : indicatorViews) {
            indicator.onPageSelected(i);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        for (ICombinationIndicator indicator : indicatorViews) {
            indicator.onPageScrollStateChanged(i);
        }
    }
}
