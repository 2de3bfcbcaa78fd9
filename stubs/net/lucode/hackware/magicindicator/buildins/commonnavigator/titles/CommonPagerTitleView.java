// Stand-in for MagicIndicator (net.lucode.hackware): a tab title whose content view the caller supplies and whose
// state changes go to a listener (obfuscated names a/c/e/f and the plain ones; either may be overridden).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IMeasurablePagerTitleView;

public class CommonPagerTitleView extends FrameLayout implements IMeasurablePagerTitleView {
    private OnPagerTitleChangeListener mOnPagerTitleChangeListener;
    private ContentPositionDataProvider mContentPositionDataProvider;

    public CommonPagerTitleView(Context context) { super(context); }

    @Override public void onSelected(int index, int totalCount) { if (mOnPagerTitleChangeListener != null) mOnPagerTitleChangeListener.onSelected(index, totalCount); }
    @Override public void onDeselected(int index, int totalCount) { if (mOnPagerTitleChangeListener != null) mOnPagerTitleChangeListener.onDeselected(index, totalCount); }
    @Override public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) { if (mOnPagerTitleChangeListener != null) mOnPagerTitleChangeListener.onLeave(index, totalCount, leavePercent, leftToRight); }
    @Override public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) { if (mOnPagerTitleChangeListener != null) mOnPagerTitleChangeListener.onEnter(index, totalCount, enterPercent, leftToRight); }

    @Override public int getContentLeft() { return mContentPositionDataProvider != null ? mContentPositionDataProvider.getContentLeft() : getLeft(); }
    @Override public int getContentTop() { return mContentPositionDataProvider != null ? mContentPositionDataProvider.getContentTop() : getTop(); }
    @Override public int getContentRight() { return mContentPositionDataProvider != null ? mContentPositionDataProvider.getContentRight() : getRight(); }
    @Override public int getContentBottom() { return mContentPositionDataProvider != null ? mContentPositionDataProvider.getContentBottom() : getBottom(); }

    public void setContentView(View contentView) { setContentView(contentView, null); }

    public void setContentView(View contentView, LayoutParams lp) {
        removeAllViews();
        if (contentView != null) {
            if (lp == null) lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(contentView, lp);
        }
    }

    public void setOnPagerTitleChangeListener(OnPagerTitleChangeListener l) { mOnPagerTitleChangeListener = l; }
    public void setContentPositionDataProvider(ContentPositionDataProvider p) { mContentPositionDataProvider = p; }

    /**
     * In the library every method of this listener is abstract. Here all have empty defaults, so a
     * listener may implement only some of them.
     */
    public interface OnPagerTitleChangeListener {
        default void onSelected(int index, int totalCount) { e(index, totalCount); }
        default void onDeselected(int index, int totalCount) { a(index, totalCount); }
        default void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) { c(index, totalCount, leavePercent, leftToRight); }
        default void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) { f(index, totalCount, enterPercent, leftToRight); }
        default void e(int index, int totalCount) { }
        default void a(int index, int totalCount) { }
        default void c(int index, int totalCount, float leavePercent, boolean leftToRight) { }
        default void f(int index, int totalCount, float enterPercent, boolean leftToRight) { }
    }

    public interface ContentPositionDataProvider {
        int getContentLeft();
        int getContentTop();
        int getContentRight();
        int getContentBottom();
    }
}
