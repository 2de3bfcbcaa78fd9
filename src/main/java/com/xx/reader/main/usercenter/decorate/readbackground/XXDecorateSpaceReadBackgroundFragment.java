/*
 * Fills a paged list of read-background data inside the common page-frame fragment, handing its
 * delegate and view-model class to the base. onDataInit handles the first load: it either replaces
 * the adapter data or shows the empty view. onDataAddMore handles later pages, and
 * makeListItemOnlyOne merges their items into the bean of the first row instead of adding rows, so
 * the list keeps one growing row. Paging ends through loadMoreEnd when a bean reports no next
 * page, when nothing mergeable arrives, or when the first row is not a read-background item.
 */
package com.xx.reader.main.usercenter.decorate.readbackground;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.qq.reader.common.stat.spider.AppStaticPageStat;
import com.qq.reader.pageframe.CommonPageFrameFragment;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.view.EmptyView;
import com.xx.reader.main.usercenter.decorate.readbackground.bean.XXReadBackgroundDataBean;
import com.xx.reader.main.usercenter.decorate.readbackground.viewbinditems.XXReadBackgroundBindItem;
import com.ixlefen.reader.zebra.BaseViewBindItem;
import com.ixlefen.reader.zebra.loader.ObserverEntity;

import java.util.ArrayList;
import java.util.List;

/**
 *类描述：我的阅读背景
 */
public class XXDecorateSpaceReadBackgroundFragment extends CommonPageFrameFragment<XXMyReadBackgroundViewModel, XXMyReadBackgroundDelegate> {

    @Override
    protected XXMyReadBackgroundDelegate onCreatePageFrameViewDelegate(Context context) {
        // Passes the base class's mContext field, not the context parameter.
        return new XXMyReadBackgroundDelegate(mContext);
    }

    @Override
    protected Class<XXMyReadBackgroundViewModel> onCreatePageFrameViewModel(Bundle bundle) {
        return XXMyReadBackgroundViewModel.class;
    }

    @Override
    public void onDataInit(ObserverEntity entity) {
        if (entity.isSuccess()) {
            List<BaseViewBindItem<?, ?>> dataList = entity.zebra.getViewBindItems();
            // A successful load with no items counts as empty: an EmptyView gets type 1, a title
            // and no subtitle, and any click listener on it is cleared.
            if (dataList == null || dataList.size() <= 0) {
                if (mPageFrameView.emptyView instanceof EmptyView) {
                    ((EmptyView) mPageFrameView.emptyView)
                        .setType(1)
                        .setTitle("没有留下足迹")
                        .setSubTitle((CharSequence) null);
                    mPageFrameView.emptyView.setOnClickListener(null);
                }
                mPageFrameView.showView(mPageFrameView.emptyView);
                return;
            }
            // Here the page index is advanced before the data is set; in the merge path it is
            // advanced only after a successful merge.
            accentPageIndex(entity);
            mAdapter.setNewData(dataList);
            mAdapter.loadMoreComplete();
            mPageFrameView.showView(mPageFrameView.contentView);
        } else {
            // A failed load shows the empty view without the setup above, so that view keeps
            // whatever state it already had.
            mPageFrameView.showView(mPageFrameView.emptyView);
        }
    }

    @Override
    protected void onLaunchSuccess(View view, Bundle savedInstanceState, Bundle arguments) {
        super.onLaunchSuccess(view, savedInstanceState, arguments);
    }

    @Override
    protected void bindStatPageId(View view) {
        StatisticsBinder.bind(view, new AppStaticPageStat("dress_space_read_background"));
    }

    @Override
    public void onDataAddMore(ObserverEntity t) {
        if (t.isSuccess()) {
            // Successful pages go through the merge, not through adding rows, which keeps the list
            // at one row.
            makeListItemOnlyOne(t);
        } else {
            mAdapter.loadMoreFail();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter != null) {
            // Rebinds every row on each resume; skipped when no adapter exists yet.
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 将分页加载的数据合并到列表第一项中，列表只保留一条数据
     */
    private void makeListItemOnlyOne (ObserverEntity t) {
        List<BaseViewBindItem<?, ?>> list = t.zebra.getViewBindItems();
        if (list != null && !list.isEmpty()) {
            List<XXReadBackgroundDataBean> mDataList = new ArrayList<>();
            for (BaseViewBindItem<?, ?> item : list) {
                // Items of other types are skipped without stopping the scan.
                if (!(item instanceof XXReadBackgroundBindItem)) {
                    continue;
                }
                final XXReadBackgroundDataBean dataBean = (XXReadBackgroundDataBean) ((XXReadBackgroundBindItem) item).getData();
                // A bean is collected only if it reports a next page; a null bean or one without a
                // next page ends paging and stops the loop. With flags true, false, true, only the
                // first bean is kept and loadMoreEnd runs before the merge.
                if (dataBean != null && dataBean.getHasNextPage()) {
                    mDataList.add((XXReadBackgroundDataBean) ((XXReadBackgroundBindItem) item).getData());
                } else {
                    mAdapter.loadMoreEnd(true);
                    break;
                }
            }
            // If nothing was collected, paging ends and the list is left unchanged.
            if (mDataList.size() == 0) {
                mAdapter.loadMoreEnd(true);
                return;
            }
            // 返回的data数据与当前的数据合并，合并后显示
            if (mAdapter.getData().size() != 0) {
                // The merge target is always row 0, whose bean's item list is grown in place by
                // addAll.
                BaseViewBindItem item = (BaseViewBindItem) mAdapter.getData().get(0);
                if (item instanceof XXReadBackgroundBindItem) {
                    for (Object v : mDataList) {
                        if (v instanceof XXReadBackgroundDataBean) {
                            ((XXReadBackgroundDataBean) ((XXReadBackgroundBindItem) item).getData()).getItems()
                                    .addAll(((XXReadBackgroundDataBean) v).getItems());
                        }
                    }
                    // The adapter's own list is passed back to setNewData to refresh the view
                    // after the in-place change.
                    mAdapter.setNewData(mAdapter.getData());
                    mAdapter.loadMoreComplete();
                    accentPageIndex(t);
                } else {
                    // If the first row is some other item type, the page is dropped and paging
                    // ends.
                    mAdapter.loadMoreEnd(true);
                }
            } else {
                // If the adapter holds no rows when a page arrives, the empty view is shown and
                // the load-more state is left untouched.
                mPageFrameView.showView(mPageFrameView.emptyView);
            }
        } else {
            // A null or empty page ends paging.
            mAdapter.loadMoreEnd(true);
        }
    }
}
