/*
 * Hosts the system emoticon keyboard. The constructor that takes an EmoticonCallback inflates the
 * emotion_ui layout into this view, links the radio-group page indicator to the ViewPager, and
 * gives the pager an adapter backed by a single SystemEmoticonPanelViewBinder. The two
 * constructors without a callback skip that setup and leave rootView, viewBinder and the pager
 * unset, which is why setNightMode checks for null. Night mode is passed down to the binder, which
 * applies it when it next binds a page.
 */
package com.qq.reader.common.emotion;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.xx.reader.R;

import java.util.ArrayList;
import java.util.List;

public class SystemEmoticonPanel extends HookRelativeLayout {

    private final String className = SystemEmoticonPanel.class.getSimpleName();

    private View rootView;

    private EmoticonRadioGroup radioGroup;
    private EmoticonPagerAdapter pagerAdapter;
    private ViewPager viewPager;

    private SystemEmoticonPanelViewBinder viewBinder;

    @SuppressWarnings("unused")
    public SystemEmoticonPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unused")
    public SystemEmoticonPanel(Context context) {
        super(context);
    }

    public SystemEmoticonPanel(Context context, EmoticonCallback callback) {
        super(context);
        initView(context, callback);
    }

    private void initView(Context context, EmoticonCallback callback) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        rootView = mInflater.inflate(R.layout.emotion_ui, this);
        if (rootView == null) {
            return;
        }

        radioGroup = (EmoticonRadioGroup) rootView.findViewById(R.id.emotion_radiogroup);

        viewPager = (ViewPager) this.rootView.findViewById(R.id.emotion_viewpager);

        // The indicator is tied to the pager before the adapter exists, and setPageCount runs
        // last, once the adapter holds its binder and is attached.
        radioGroup.setViewPager(viewPager);

        pagerAdapter = new EmoticonPagerAdapter();
        List<EmoticonViewBinder> viewList = new ArrayList<>(1);

        // The binder is created with background type 0 and kept in a field so setNightMode can
        // reach it later.
        viewBinder = new SystemEmoticonPanelViewBinder(context, callback, 0);

        viewList.add(viewBinder);
        pagerAdapter.setViewBinders(viewList);
        viewPager.setAdapter(pagerAdapter);
        radioGroup.setPageCount(pagerAdapter.getCount(), false);
    }

    public void setNightMode(){
        if (rootView!=null){
            // Only the view with id root is recolored here; the emoticon pages get their night
            // look from the binder.
            rootView.findViewById(R.id.root).setBackgroundColor(getResources().getColor(R.color.emoticon_panel_bk_night));
        }
        if (viewBinder != null){
            viewBinder.setNightMode();
        }
    }

}
