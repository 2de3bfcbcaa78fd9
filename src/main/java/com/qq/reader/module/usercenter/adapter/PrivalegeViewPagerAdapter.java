/*
 * Pages a fixed list of prebuilt views through a ViewPager. instantiateItem attaches the view at a
 * position to the pager container, and destroyItem removes it again. The view object itself is
 * returned as the page key, so isViewFromObject matches pages by identity.
 */
package com.qq.reader.module.usercenter.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class PrivalegeViewPagerAdapter extends PagerAdapter {
    private List<View> views;

    public PrivalegeViewPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (null != object) {
            container.removeView((View) object);
        }
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, the same as an empty one.
        if (views != null && views.size() > 0) {
            return views.size();
        }
        return 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View view = views.get(position);

        if (view.getParent() == null) {
            container.addView(view);
        } else {
            ((ViewGroup) view.getParent()).removeView(view);
            container.addView(view);
        }

        return view;
    }

    //判断两个object对象是否相等
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
