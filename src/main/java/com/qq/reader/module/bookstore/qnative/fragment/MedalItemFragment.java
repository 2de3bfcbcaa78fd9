/*
 * Shows one tab of a medal hall page as a card list, with a view for the empty state. notifyData
 * records the page and the tab index. Once the views and adapter exist, it joins the tab's cards
 * and extra cards and shows either the list or the empty view. onViewCreated replays the recorded
 * data, so a call made before the view exists is not lost. A scroll listener tells the host
 * callback whether swipe refresh may start, based on whether the list sits at its very top.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;
import com.qq.reader.common.utils.SpecialScreenUtils;
import com.qq.reader.module.bookstore.qnative.activity.MedalHallActivity;
import com.qq.reader.module.bookstore.qnative.adapter.MedalHallAdapter;
import com.qq.reader.module.bookstore.qnative.adapter.NativeBookStroeAdapter;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPageMedalHall;
import com.qq.reader.view.ProgressDialogHelper;
import com.xx.reader.R;

import java.util.ArrayList;

public class MedalItemFragment extends BaseFragment {
    private View mRootView;
    private View mEmptyView;
    protected ListView mCardListView;
    protected NativeBookStroeAdapter mAdapter;
    protected NativeBasePage mHoldPage = null;

    private NativeServerPageMedalHall medalHallPage;
    private int pageIndex;

    private MedalHallActivity.SwipeFreshCallback swipeFreshCallback;
    @Override
    public void IOnPause() {
        super.IOnPause();
    }

    @Override
    public void IOnResume() {
        super.IOnResume();
        SpecialScreenUtils.updateScreenCutout(getActivity());
    }

    @Override
    public String getDynamicPageId() {
        // The tab index doubles as the page id, so tab 2 gives "2".
        return String.valueOf(pageIndex);
    }

    /**
     * Before onViewCreated the adapter is null, so only the page and index are stored here and the
     * list is filled later. Regular cards come before extra cards in the merged list. If both are
     * null or empty, the empty view replaces the list.
     */
    public void notifyData(NativeServerPageMedalHall medalHall, int pageIndex) {
        medalHallPage = medalHall;
        this.pageIndex = pageIndex;
        if (mAdapter != null) {
            mAdapter.setPage(medalHall);
            if (mAdapter != null && medalHall != null && medalHall.getMedalTab(pageIndex) != null) {
                MedalHallAdapter medalHallAdapter = (MedalHallAdapter) mAdapter;
                ArrayList<BaseCard> data = new ArrayList<>();
                if (medalHall.getMedalTab(pageIndex).getCards() != null) {
                    data.addAll(medalHall.getMedalTab(pageIndex).getCards());
                }

                if (medalHall.getMedalTab(pageIndex).getExtraCards() != null) {
                    data.addAll(medalHall.getMedalTab(pageIndex).getExtraCards());
                }

                if(data.size() == 0){
                    mEmptyView.setVisibility(View.VISIBLE);
                    mCardListView.setVisibility(View.GONE);
                }else{
                    mEmptyView.setVisibility(View.GONE);
                    mCardListView.setVisibility(View.VISIBLE);
                    // When addCards returns true, the adapter is set on the list again. When it
                    // returns false, the adapter is refreshed in place if it is already attached,
                    // or attached otherwise.
                    if (!medalHallAdapter.addCards(data)) {
                        if (mCardListView.getAdapter() != null) {
                            medalHallAdapter.notifyDataSetChanged();
                        } else {
                            mCardListView.setAdapter(medalHallAdapter);
                        }
                    }else{
                        mCardListView.setAdapter(medalHallAdapter);
                    }
                }
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setIsShowNightMask(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is inflated once and reused when the fragment's view is recreated. The
        // null parent keeps it unattached until it is returned.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.medal_item_layout, null);
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCardListView = view.findViewById(R.id.list_layout);
        mEmptyView = view.findViewById(R.id.medal_empty);
        // A new adapter is created on each onViewCreated, and any stored page is pushed into it
        // right away.
        mAdapter = new MedalHallAdapter(getActivity());
        if(medalHallPage != null) {
            notifyData(medalHallPage, pageIndex);
        }
        mCardListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Swipe refresh is allowed only when position 0 is first and its top edge is at 0.
                // Scrolling 5px down gives a top of -5 and disables it, and a list with no
                // children also disables it.
                boolean isEnable = false;
                if(mCardListView != null && mCardListView.getChildCount() > 0){
                    boolean firstItemVisible = mCardListView.getFirstVisiblePosition() == 0;
                    boolean topOfFirstItemVisible = mCardListView.getChildAt(0).getTop() == 0;
                    isEnable = firstItemVisible && topOfFirstItemVisible;
                }
                if(swipeFreshCallback != null){
                    swipeFreshCallback.setSwipeEnabled(isEnable);
                }
            }
        });
    }

    @Override
    public void showProgress(@StringRes int message) {
        ProgressDialogHelper.show(this, message);
    }

    public void setSwipeFreshCallback(MedalHallActivity.SwipeFreshCallback swipeFreshCallback) {
        this.swipeFreshCallback = swipeFreshCallback;
    }
}
