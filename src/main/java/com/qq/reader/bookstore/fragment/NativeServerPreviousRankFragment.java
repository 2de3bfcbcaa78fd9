/*
 * Past-rank list page. It uses its own list layout, binds page statistics that include the
 * rank_origin_cid value, and enables swipe-to-refresh only while the list sits at its very top.
 */
package com.qq.reader.bookstore.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import androidx.annotation.Nullable;

import com.qq.reader.common.imageloader.Imageloader;
import com.qq.reader.common.imageloader.core.listener.PauseOnScrollListener;
import com.qq.reader.common.log.QRLogger;
import com.qq.reader.common.stat.spider.AppStaticUtils;
import com.qq.reader.common.widget.SwipeRefreshLayout;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.widget.PinnedHeaderListView;
import com.xx.reader.R;

public class NativeServerPreviousRankFragment extends NativePageFragmentForStackChild{

    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    protected void init(View containerView) {
        super.init(containerView);
        // Runs after super.init, so mXListView is replaced by the list_layout view before the
        // scroll listener is attached to it.
        mSwipeRefreshLayout = containerView.findViewById(R.id.booklist_pull_down_list);
        mXListView = containerView.findViewById(R.id.list_layout);

    }

    @Override
    public void onViewCreated(View view, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = (Bundle) getHashArguments().get("key_data");
        // With no bundle the category id is empty, and it is sent as the "sort" value in the x5
        // JSON.
        String rank_origin_cid = bundle != null ? bundle.getString("rank_origin_cid") : "";
        StatisticsBinder.bindPageStatistical(view, data -> {
            data.put("pdid","past_xiaoxiang_style_list");
            data.put("x2","0");
            data.put("x5", AppStaticUtils.buildKeyValueJson("sort",rank_origin_cid));
        });
    }

    @Override
    protected void setXlistViewOnScrollListener() {

        mXListView.setOnScrollListener(new PauseOnScrollListener(Imageloader.getImageLoader(getContext()), false, true) {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // super is called so the image loader's pause handling still runs before the
                // header and refresh logic.
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

                if(view instanceof PinnedHeaderListView) {
                    ((PinnedHeaderListView)view).updatePinnedHeader(firstVisibleItem);
                }

                // Ignored until onResume has run, so early scroll events leave the refresh state
                // alone.
                if(hasCallOnResumed()){
                    View c = null;
                    if (mXListView != null && mXListView.getChildCount() > 0) {
                        c = mXListView.getChildAt( 0 );
                    }

                    // The scroll offset in hundredths of an item height. With item 0 at top -30
                    // and height 120 it gives 25; with item 2 at top 0 it gives 200. It is 0 only
                    // when item 0 is flush at the top or there is no child.
                    int top = c == null ? 0 : (int) (Math.abs(c.getTop()) * 100.0f / c.getHeight() + firstVisibleItem * 100);

                    // Swipe refresh is enabled only at offset 0, so pulling down elsewhere scrolls
                    // the list instead of refreshing.
                    if(top == 0) {
                        mSwipeRefreshLayout.setEnabled(true);
                    } else {
                        mSwipeRefreshLayout.setEnabled(false);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                super.onScrollStateChanged(view, scrollState);
                QRLogger.log("dev*onScrollStateChanged*" + scrollState);
            }
        });
    }

    @Override
    protected int getDelayTimeOnRefreshWithoutPulldown() {
        return 500;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.origin_rank_list_layout;
    }
}
