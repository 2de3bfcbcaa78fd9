/*
 * Joins the pages of several emoticon binders into one pager, in list order. A global page
 * position is turned into a binder and a page number within that binder by subtracting each
 * binder's page count in turn. The binder is kept in the view's tag, so destroyItem can hand the
 * view back to the binder that made it.
 */
package com.qq.reader.common.emotion;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of an emoticon panel: the pages of its binders one after the other.
 */
public class EmoticonPagerAdapter extends PagerAdapter {

    private final List<EmoticonViewBinder> viewBinders = new ArrayList<>();

    /**
     * The given list is copied into this adapter's own list, and the pager is told its pages
     * changed.
     */
    public void setViewBinders(List<EmoticonViewBinder> binders) {
        viewBinders.clear();
        if (binders != null) {
            viewBinders.addAll(binders);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        for (EmoticonViewBinder binder : viewBinders) {
            count += binder.getCount();
        }
        return count;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // With binders of 3 and 2 pages, position 4 passes the first binder (4 − 3 = 1) and
        // becomes page 1 of the second.
        int local = position;
        for (EmoticonViewBinder binder : viewBinders) {
            if (local < binder.getCount()) {
                View view = binder.getView(local);
                // A view can have only one parent, so a reused view is detached from its old
                // container before it is added here.
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                view.setTag(binder);
                container.addView(view);
                return view;
            }
            local -= binder.getCount();
        }
        // Reached only when position is not below the sum of all binders' counts.
        throw new IndexOutOfBoundsException("no emoticon page " + position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View view = (View) object;
        container.removeView(view);
        // Views without a binder tag are removed but not recycled.
        if (view.getTag() instanceof EmoticonViewBinder) {
            ((EmoticonViewBinder) view.getTag()).recycleView(view);
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
