/*
 * Shows a paged list of reading backgrounds for one query type read from the launch extras. Every
 * request carries the current pageNum and queryType. The first page replaces the adapter's rows,
 * but each later page is merged into the items of the single first row instead of adding new rows.
 * pageIndex starts at 1, is reset before every fresh load or refresh, and advances only after a
 * page has been shown or merged, so a failed load-more asks for the same page again. Each
 * response's hasNext flag decides when load-more stops.
 */
package com.xx.reader.main.usercenter.decorate.readbackground.list;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.qq.reader.pageframe.BasePageFrameFragment;
import com.qq.reader.pageframe.LaunchParams;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.view.EmptyView;
import com.qq.reader.view.ProgressDialogHelper;
import com.xx.reader.main.usercenter.decorate.readbackground.bean.XXReadBackgroundDataBean;
import com.xx.reader.main.usercenter.decorate.readbackground.bean.XXReadBackgroundResponse;
import com.xx.reader.main.usercenter.decorate.readbackground.viewbinditems.XXReadBackgroundBindItem;
import com.ixlefen.reader.zebra.BaseViewBindItem;
import com.ixlefen.reader.zebra.loader.ObserverEntity;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class XXDecorateSpaceReadBackgroundFragment extends BasePageFrameFragment<XXMyReadBackgroundDelegate, XXMyReadBackgroundViewModel> {

    /**
     * Query type sent with every request and reported as tab_id; it is 3 unless the launch extras
     * supply another value.
     */
    private Integer queryType = 3;

    /**
     * 1-based number of the next page to request, sent as pageNum.
     */
    private Integer pageIndex = 1;

    @Override
    protected void onLaunchSuccess(@NonNull View rootView, @NonNull Bundle bundle, @Nullable Bundle savedInstanceState) {
        // Without parsed launch params or extras, the method returns before it wires the
        // empty-view button or loads anything.
        LaunchParams launchParams = LaunchParams.parse(mPageInfo);
        if (launchParams == null) {
            return;
        }
        Bundle target = launchParams.getExtras();
        if (target == null) {
            return;
        }
        queryType = target.getInt("queryType", 3);
        initOnClickListener();
        // The page index is reset first so that the initial load asks for page 1.
        resetPageIndex();
        loadData(0);
    }

    // Appends the items of a newly loaded page to the single list item already shown
    private void makeListItemOnlyOne(ObserverEntity observerEntity) {
        boolean hasData = true;
        List<BaseViewBindItem<?, ? extends RecyclerView.ViewHolder>> listData = observerEntity.zebra.getViewBindItems();
        if (listData == null || listData.isEmpty()) {
            hasData = false;
        }
        if (!hasData) {
            mAdapter.loadMoreEnd(true);
            return;
        }
        List<XXReadBackgroundDataBean> list = new ArrayList<>();
        for (BaseViewBindItem<?, ? extends RecyclerView.ViewHolder> data : listData) {
            if (!(data instanceof XXReadBackgroundBindItem)) {
                continue;
            }
            // A null bean, or one with no items, ends load-more and stops the scan; beans
            // collected before that point are kept.
            XXReadBackgroundDataBean readBackgroundDataBean = (XXReadBackgroundDataBean) data.getItemData();
            if (readBackgroundDataBean == null) {
                mAdapter.loadMoreEnd(true);
                break;
            }
            if (readBackgroundDataBean.getItems().isEmpty()){
                mAdapter.loadMoreEnd(true);
                break;
            }

            list.add((XXReadBackgroundDataBean) data.getItemData());
        }
        if (list.size() == 0) {
            mAdapter.loadMoreEnd(true);
            return;
        }
        // Each new bean's items are appended to the items of the first row's bean. For example, a
        // first row holding 12 backgrounds plus a page of 12 gives 24, and pageIndex then moves
        // from 2 to 3.
        if (mAdapter.getData().size() != 0) {
            BaseViewBindItem base = mAdapter.getData().get(0);
            if (base instanceof XXReadBackgroundBindItem) {
                for (Object bean : list) {
                    if (bean instanceof XXReadBackgroundDataBean) {
                        ((XXReadBackgroundDataBean) base.getItemData()).getItems().addAll(((XXReadBackgroundDataBean) bean).getItems());
                    }
                }
                // Handing the adapter its own list back redraws the grown first row.
                mAdapter.setNewData(mAdapter.getData());
                mAdapter.loadMoreComplete();
                accentPageIndex(observerEntity);
            } else {
                mAdapter.loadMoreEnd(true);
            }
        } else {
            mPageFrameView.showView(mPageFrameView.emptyView);
        }

        // Only an explicit false hasNext ends load-more here; a missing flag leaves it open.
        XXReadBackgroundResponse response = (XXReadBackgroundResponse) observerEntity.zebra.getData();
        if (response != null && response.getData() != null) {
            if (Boolean.FALSE.equals(response.getData().getHasNext())) {
                mAdapter.loadMoreEnd(true);
            }
        }

    }

    private void accentPageIndex(ObserverEntity observerEntity) {
        // The index advances only when checkDataStatus accepts the entity, so the next request
        // asks for the following page.
        if (checkDataStatus(observerEntity)) {
            pageIndex = pageIndex + 1;
        }
    }


    private void initOnClickListener() {
        if (mPageFrameView.emptyView instanceof EmptyView) {
            ((EmptyView) mPageFrameView.emptyView).setButtonClickListener(view -> {
                mPageFrameView.showView(mPageFrameView.errorView);
                resetPageIndex();
                loadData(0);
                EventTrackAgent.onClick(view);
            });
        }
    }


    private void resetPageIndex() {
        pageIndex = 1;
    }

    @Override
    public void loadData(int launchType, Bundle params) {
        // A null bundle is replaced, so pageNum and queryType are set on every request, whether
        // first page or load-more.
        if (params == null) {
            params = new Bundle();
        }
        params.putInt("pageNum", pageIndex);
        params.putInt("queryType", queryType);
        super.loadData(launchType, params);
    }


    @Override
    protected Class<XXMyReadBackgroundViewModel> onCreatePageFrameViewModel(@NonNull @NotNull Bundle bundle) {
        return XXMyReadBackgroundViewModel.class;
    }

    @Override
    protected void bindStatPageId(View view) {
        StatisticsBinder.bindPageStatistical(view, (DataSet dataSet) -> {
            dataSet.put("pdid", "dress_space_read_background");
            dataSet.put("x5", getX5());
            dataSet.put("x2", "0");
        });
    }

    private String getX5() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Produces x5 as a JSON object such as {"tab_id":3}.
            jsonObject.put("tab_id", queryType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    protected XXMyReadBackgroundDelegate onCreatePageFrameViewDelegate(Context context) {
        return new XXMyReadBackgroundDelegate(mContext);
    }

    @Override
    public void onDataInit(@NonNull @NotNull ObserverEntity observerEntity) {
        if (checkDataStatus(observerEntity)) {
            XXReadBackgroundResponse response = (XXReadBackgroundResponse) observerEntity.zebra.getData();
            // The first page counts as data only when its items list is non-empty; in that case it
            // replaces the adapter rows and pageIndex goes from 1 to 2.
            if (response != null && response.getData() != null && !response.getData().getItems().isEmpty()) {
                mAdapter.setNewData(observerEntity.zebra.getViewBindItems());
                mAdapter.loadMoreComplete();
                mPageFrameView.showView(mPageFrameView.recyclerView);
                accentPageIndex(observerEntity);
            } else {
                // The empty view gets a fixed title, no content text and no click listener.
                if (mPageFrameView.emptyView instanceof EmptyView) {
                    ((EmptyView) mPageFrameView.emptyView).setViewType(1)
                            .setContentTitle("暂无可用阅读背景")
                            .setContentText(null);
                    ((EmptyView) mPageFrameView.emptyView).setOnClickListener(null);
                }
                mPageFrameView.showView(mPageFrameView.emptyView);
            }

            if (response != null && response.getData() != null) {
                // Unlike load-more, anything other than true here, including a missing flag, ends
                // paging.
                if (!Boolean.TRUE.equals(response.getData().getHasNext())) {
                    mAdapter.loadMoreEnd(true);
                }
            }
        } else {
            // A failed status shows the empty view without changing its text.
            mPageFrameView.showView(mPageFrameView.emptyView);
        }
    }

    @Override
    public void showProgress(@StringRes int id) {
        ProgressDialogHelper.show(this, id);
    }

    @Override
    public void onDataAddMore(@NonNull ObserverEntity observerEntity) {
        // On failure pageIndex is left unchanged, so the next load-more requests the same page
        // again.
        if (observerEntity.isSuccess()) {
            makeListItemOnlyOne(observerEntity);
        } else {
            mAdapter.loadMoreFail();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // All rows are redrawn on each resume; this is skipped while no adapter exists yet.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        // The index is reset before the base refresh so that any load it starts asks for page 1.
        resetPageIndex();
        super.onRefresh();
    }

}
