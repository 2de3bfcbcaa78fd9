// Stand-in for MagicIndicator (net.lucode.hackware): binds a ViewPager's page callbacks to a MagicIndicator.
package net.lucode.hackware.magicindicator;

import androidx.viewpager.widget.ViewPager;

/**
 * Registers a page-change listener that forwards every ViewPager callback to the indicator.
 */
public class ViewPagerHelper {
    public static void bind(final MagicIndicator magicIndicator, ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
            @Override public void onPageSelected(int position) { magicIndicator.onPageSelected(position); }
            @Override public void onPageScrollStateChanged(int state) { magicIndicator.onPageScrollStateChanged(state); }
        });
    }

    public static void a(MagicIndicator magicIndicator, ViewPager viewPager) { bind(magicIndicator, viewPager); }
}
