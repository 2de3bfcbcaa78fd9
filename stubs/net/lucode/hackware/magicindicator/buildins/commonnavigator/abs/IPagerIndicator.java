// Stand-in for MagicIndicator (net.lucode.hackware): the indicator drawn under the tabs.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

public interface IPagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
    void onPageSelected(int position);
    void onPageScrollStateChanged(int state);
    default void onPositionDataProvide(List<PositionData> dataList) { i(dataList); }
    /** The library's obfuscated name of onPositionDataProvide; either may be implemented. */
    default void i(List<PositionData> dataList) { }
}
