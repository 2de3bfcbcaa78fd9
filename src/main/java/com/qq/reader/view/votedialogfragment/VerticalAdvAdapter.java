/*
 * Pager adapter over a list of prebuilt views, where each page's key object is the view itself, so
 * isViewFromObject is an identity check.
 */
package com.qq.reader.view.votedialogfragment;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class VerticalAdvAdapter extends PagerAdapter {

    private List<View> views = new ArrayList<>();
    /**
     * Read by VerticalAdvClickListener to open links in this activity.
     */
    Activity activity;

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A view can have only one parent, so it is detached from any earlier container before
        // being added, or addView would throw.
        View v = views.get(position);
        if (v.getParent() == null) {
            container.addView(v);
        } else {
            ((ViewGroup) v.getParent()).removeView(v);
            container.addView(v);
        }
        return v;
    }
}
