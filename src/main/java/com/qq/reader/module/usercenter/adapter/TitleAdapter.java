/*
 * Shows a list of PrivilegeLineView pages in a ViewPager. Each line view is added to the pager
 * container when its position is instantiated and removed when the pager destroys that position.
 * The view itself serves as the page key.
 */
package com.qq.reader.module.usercenter.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.qq.reader.module.usercenter.view.PrivilegeLineView;

import java.util.List;

public class TitleAdapter extends PagerAdapter {

    private List<PrivilegeLineView> privilegeLines;

    public TitleAdapter(List<PrivilegeLineView> privilegeLines) {
        this.privilegeLines = privilegeLines;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (null != object) {
            container.removeView((View) object);
        }
    }

    @Override
    public int getCount() {
        if (privilegeLines != null && privilegeLines.size() > 0) {
            return privilegeLines.size();
        }
        return 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View view = privilegeLines.get(position);

        // A view can have only one parent, so a line view still attached elsewhere is detached
        // before it is added here; otherwise addView would throw.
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
