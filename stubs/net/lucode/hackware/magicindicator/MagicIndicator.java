// Stand-in for MagicIndicator (net.lucode.hackware): a FrameLayout that hosts a pager navigator.
package net.lucode.hackware.magicindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;

/**
 * Forwards ViewPager page events to its navigator and, when that navigator is a View, shows it
 * filling the whole frame.
 */
public class MagicIndicator extends FrameLayout {
    private IPagerNavigator mNavigator;

    public MagicIndicator(Context context, AttributeSet attrs) { super(context, attrs); }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mNavigator != null) mNavigator.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }
    public void onPageSelected(int position) { if (mNavigator != null) mNavigator.onPageSelected(position); }
    public void onPageScrollStateChanged(int state) { if (mNavigator != null) mNavigator.onPageScrollStateChanged(state); }
    public IPagerNavigator getNavigator() { return mNavigator; }
    public void setNavigator(IPagerNavigator navigator) {
        if (mNavigator == navigator) return;
        if (mNavigator != null) mNavigator.onDetachFromMagicIndicator();
        mNavigator = navigator;
        removeAllViews();
        if (mNavigator instanceof android.view.View) {
            addView((android.view.View) mNavigator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            mNavigator.onAttachToMagicIndicator();
        }
    }
}
