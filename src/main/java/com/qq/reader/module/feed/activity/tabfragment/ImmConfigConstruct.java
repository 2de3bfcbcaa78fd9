/*
 * Pairs a child page's configuration with its container. ChildConfig reports the last scroll
 * offset, a red dot color, two nullable four-element top color arrays and needImm, and it receives
 * its ParentObserver and TabInfo. ParentObserver is told of view creation and title changes, and
 * it hands each fragment a ListViewScrollListener.
 */
package com.qq.reader.module.feed.activity.tabfragment;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.Size;
import androidx.fragment.app.Fragment;

import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;
import com.qq.reader.widget.TabInfo;

public interface ImmConfigConstruct {

    public interface ChildConfig extends ILoginChangeListener {
        int getLastScrollY();

        int getRedDotColor();

        @Nullable
        @Size(4)
        int[] getTopColorsNoScrollTop();

        @Nullable
        @Size(4)
        int[] getTopColorsScrollTop();

        boolean needImm();

        void setObserver(ParentObserver parentObserver);

        void setTabInfo(TabInfo tabInfo);
    }

    public interface ParentObserver {
        void changeContainerTitle(Fragment fragment, int index, boolean flag);

        ListViewScrollListener getScrollListener(BaseFragment baseFragment);

        void onViewCreated(View view, ChildConfig childConfig);
    }
}
