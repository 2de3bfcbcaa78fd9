// Stand-in for MagicIndicator (net.lucode.hackware): a row of tab titles with an indicator below, fed by an adapter.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IMeasurablePagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

/**
 * Builds the title row and indicator from the adapter and forwards page callbacks to them, like
 * the library's CommonNavigator. Unlike the library, this stub has no setters for
 * indicator-on-top, the paddings, the scroll pivot or smooth scroll. Those keep their defaults
 * here: indicator below, 0, 0.5 and true.
 */
public class CommonNavigator extends FrameLayout implements IPagerNavigator {
    private HorizontalScrollView mScrollView;
    private LinearLayout mTitleContainer;
    private LinearLayout mIndicatorContainer;
    private IPagerIndicator mIndicator;
    private CommonNavigatorAdapter mAdapter;
    private boolean mAdjustMode;
    private boolean mFollowTouch = true;
    private boolean mSmoothScroll = true;
    private boolean mIndicatorOnTop;
    private float mScrollPivotX = 0.5f;
    private int mLeftPadding, mRightPadding;
    private int mSelected = -1;
    private final List<PositionData> mPositionDataList = new ArrayList<>();
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override public void onChanged() { notifyDataSetChanged(); }
    };

    public CommonNavigator(Context context) { super(context); }

    public void notifyDataSetChanged() { init(); }

    public void setAdjustMode(boolean adjustMode) { mAdjustMode = adjustMode; }
    public void setAdapter(CommonNavigatorAdapter adapter) {
        if (mAdapter == adapter) return;
        if (mAdapter != null) mAdapter.unregisterDataSetObserver(mObserver);
        mAdapter = adapter;
        if (mAdapter != null) mAdapter.registerDataSetObserver(mObserver);
        init();
    }

    private void init() {
        removeAllViews();
        mScrollView = mAdjustMode ? null : new HorizontalScrollView(getContext());
        FrameLayout root = new FrameLayout(getContext());
        mTitleContainer = new LinearLayout(getContext());
        mTitleContainer.setPadding(mLeftPadding, 0, mRightPadding, 0);
        mIndicatorContainer = new LinearLayout(getContext());
        if (mIndicatorOnTop) {
            root.addView(mTitleContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            root.addView(mIndicatorContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            root.addView(mIndicatorContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            root.addView(mTitleContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (mScrollView != null) {
            mScrollView.setHorizontalScrollBarEnabled(false);
            mScrollView.addView(root, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            addView(mScrollView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            addView(root, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mIndicator = null;
        if (mAdapter == null) return;
        int count = mAdapter.a();
        for (int i = 0; i < count; i++) {
            IPagerTitleView v = mAdapter.c(getContext(), i);
            if (v instanceof View) {
                LinearLayout.LayoutParams lp = mAdjustMode
                        ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, mAdapter.getTitleWeight(getContext(), i))
                        : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mTitleContainer.addView((View) v, lp);
            }
        }
        mIndicator = mAdapter.b(getContext());
        if (mIndicator instanceof View) {
            mIndicatorContainer.addView((View) mIndicator, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (mSelected >= 0 && mSelected < count) {
            int sel = mSelected;
            mSelected = -1;
            onPageSelected(sel);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null || mTitleContainer == null) return;
        mPositionDataList.clear();
        for (int i = 0; i < mTitleContainer.getChildCount(); i++) {
            View v = mTitleContainer.getChildAt(i);
            PositionData data = new PositionData();
            data.mLeft = v.getLeft();
            data.mTop = v.getTop();
            data.mRight = v.getRight();
            data.mBottom = v.getBottom();
            if (v instanceof IMeasurablePagerTitleView) {
                IMeasurablePagerTitleView m = (IMeasurablePagerTitleView) v;
                data.mContentLeft = m.getContentLeft();
                data.mContentTop = m.getContentTop();
                data.mContentRight = m.getContentRight();
                data.mContentBottom = m.getContentBottom();
            } else {
                data.mContentLeft = data.mLeft;
                data.mContentTop = data.mTop;
                data.mContentRight = data.mRight;
                data.mContentBottom = data.mBottom;
            }
            mPositionDataList.add(data.sync());
        }
        if (mIndicator != null) mIndicator.onPositionDataProvide(mPositionDataList);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mAdapter == null) return;
        if (mIndicator != null) mIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        int count = mTitleContainer.getChildCount();
        if (position >= 0 && position < count) {
            IPagerTitleView cur = getPagerTitleView(position);
            IPagerTitleView next = position + 1 < count ? getPagerTitleView(position + 1) : null;
            // onLeave and onEnter always get leftToRight true in this stub, whereas the library
            // works the direction out from which way the pages scroll.
            if (cur != null) cur.onLeave(position, count, positionOffset, true);
            if (next != null) next.onEnter(position + 1, count, positionOffset, true);
        }
        if (mScrollView != null && mFollowTouch && position >= 0 && position < mPositionDataList.size()) {
            PositionData d = mPositionDataList.get(position);
            int target = (int) (d.mLeft + d.width() * positionOffset - getWidth() * mScrollPivotX + d.width() / 2f);
            mScrollView.scrollTo(target, 0);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (mAdapter == null || mTitleContainer == null) { mSelected = position; return; }
        int count = mTitleContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView v = getPagerTitleView(i);
            if (v == null) continue;
            if (i == position) v.onSelected(i, count);
            else if (i == mSelected || mSelected < 0) v.onDeselected(i, count);
        }
        mSelected = position;
        if (mIndicator != null) mIndicator.onPageSelected(position);
        if (mScrollView != null && !mFollowTouch && position >= 0 && position < mPositionDataList.size()) {
            PositionData d = mPositionDataList.get(position);
            int target = (int) (d.horizontalCenter() - getWidth() * mScrollPivotX);
            if (mSmoothScroll) mScrollView.smoothScrollTo(target, 0);
            else mScrollView.scrollTo(target, 0);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mIndicator != null) mIndicator.onPageScrollStateChanged(state);
    }

    @Override public void onAttachToMagicIndicator() { init(); }
    @Override public void onDetachFromMagicIndicator() { }

    public IPagerIndicator getPagerIndicator() { return mIndicator; }

    public IPagerTitleView getPagerTitleView(int index) {
        if (mTitleContainer == null || index < 0 || index >= mTitleContainer.getChildCount()) return null;
        View v = mTitleContainer.getChildAt(index);
        return v instanceof IPagerTitleView ? (IPagerTitleView) v : null;
    }

    public void setFollowTouch(boolean followTouch) { mFollowTouch = followTouch; }
}
