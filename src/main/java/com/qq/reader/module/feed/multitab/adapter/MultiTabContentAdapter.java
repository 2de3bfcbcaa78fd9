/*
 * Pages a fixed list of prebuilt views in a ViewPager. Each page object is the View itself, so
 * isViewFromObject compares identity, and destroyItem only detaches the view, which keeps it in
 * the list for reuse. setTabData forwards a tab's data to its page when that page implements
 * IMultiTabView.
 */
package com.qq.reader.module.feed.multitab.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.qq.reader.module.feed.multitab.impl.IMultiTabView;

import java.util.List;

public class MultiTabContentAdapter<T> extends PagerAdapter {
    private final List<View> views;

    public MultiTabContentAdapter(List<View> views) {
        this.views = views;
    }

    /** 数据更新接口 */
    public void setTabData(int index, List<T> dataList, boolean isRefresh) {
        // An empty list, a null list or an index at or past the end is ignored without effect.
        if (views != null && views.size() > 0 && index < views.size()) {
            if (views.get(index) instanceof IMultiTabView) {
                ((IMultiTabView<T>) views.get(index)).refreshData(dataList, isRefresh);
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view stays in the list, so the same instance is attached again when its page comes
        // back.
        if (object != null) {
            container.removeView((View) object);
        }
    }

    @Override
    public int getCount() {
        if (views != null && views.size() > 0) {
            return views.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // A view still attached to another parent is detached first, because ViewGroup.addView
        // throws when the child already has a parent.
        if (view.getParent() == null) {
            container.addView(view);
        } else {
            ((ViewGroup) view.getParent()).removeView(view);
            container.addView(view);
        }
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
