/*
 * Contract for one part of a combined pager indicator: PagAnimPageIndicator pushes tab positions
 * through updatePositions and forwards the three page callbacks.
 */
package com.qq.reader.module.feed.widget.tabs;

import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

/**
 * 组合指示器
 */
public interface ICombinationIndicator {
    void updatePositions(List<PositionData> positions);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
