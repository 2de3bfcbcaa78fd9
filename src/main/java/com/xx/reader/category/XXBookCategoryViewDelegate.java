/*
 * Lays out the category page and links two anchor tabs to list positions. Tapping a tab scrolls
 * the list so that item sits at the top and selects the tab; plain scrolling re-selects the tab
 * from the first visible item. When the target row is off screen, scrollToItem first jumps with
 * scrollToPosition and stores targetPosition and pendingScroll. The next scroll-changed callback
 * then finishes the move in applyPendingScroll. clickScrolling is shared between the tap path and
 * the scroll listener: while it is set, onScrolled leaves the selection alone.
 */
package com.xx.reader.category;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qq.reader.common.utils.NightModeUtil;
import com.qq.reader.pageframe.define.PageFrameViewParams;
import com.qq.reader.pageframe.view.CommonPageFrameViewDelegate;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;

public class XXBookCategoryViewDelegate extends CommonPageFrameViewDelegate {

    private View anchorLabelView;
    private View anchorCategoryView;
    /**
     * Last position passed to updateTabSelection; it stays -1 until the first update.
     */
    private int selectedPosition = -1;
    /**
     * Target and flag for a second scroll step, consumed once by applyPendingScroll.
     */
    private int targetPosition;
    private boolean pendingScroll;
    private View contentLayout;
    /**
     * True from a tab tap until the next scroll-state change.
     */
    private boolean clickScrolling;
    public View anchorCategoryLayout;
    public View headerView;

    public XXBookCategoryViewDelegate(Context context) {
        super(context);
    }

    private void bindListeners() {
        // Later casts assume a LinearLayoutManager; with any other manager no tab or scroll
        // listener is attached.
        if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }

        View.OnClickListener onClickListener = (v) -> onTabClicked(v);

        // Each tab's tag is the list position it scrolls to, read back in onTabClicked.
        anchorLabelView.setTag(0);
        anchorCategoryView.setTag(2);
        anchorLabelView.setOnClickListener(onClickListener);
        anchorCategoryView.setOnClickListener(onClickListener);
        ViewTreeObserver.OnScrollChangedListener scrollChangedListener = () -> {
            applyPendingScroll();
        };
        // The scroll-changed listener lives on the view tree observer, so it is added on attach
        // and removed on detach. If the list is already attached, it is added at once, since no
        // attach callback comes for the current attachment.
        recyclerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
            }
        });
        if (recyclerView.isAttachedToWindow()) {
            recyclerView.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                clickScrolling = false;
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (clickScrolling) return;
                if (recyclerView.getLayoutManager() == null) {
                    return;
                }
                // The first visible position drives the tab: 0 or 1 selects the label tab, 2 the
                // category tab.
                int firstVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                if (selectedPosition != firstVisibleItemPosition) {
                    updateTabSelection(firstVisibleItemPosition);
                }
            }
        });
    }

    private void onTabClicked(View v) {
        // Sets clickScrolling before scrolling so the resulting onScrolled calls keep the tapped
        // tab selected.
        int position = (int) v.getTag();
        clickScrolling = true;
        scrollToItem((LinearLayoutManager) recyclerView.getLayoutManager(), recyclerView, position);
        updateTabSelection(position);
        EventTrackAgent.onClick(v);
    }

    private void applyPendingScroll() {
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager && pendingScroll) {
            pendingScroll = false;
            // Example: target 5 with item 3 first visible gives distance 2; child 2's top, say 240
            // pixels, is scrolled away so item 5 reaches the top.
            int distance = targetPosition - ((LinearLayoutManager) (recyclerView.getLayoutManager())).findFirstVisibleItemPosition();
            // A target outside the laid-out children is dropped rather than retried, since
            // pendingScroll was already cleared.
            if (distance >= 0 && distance < recyclerView.getChildCount()) {
                int y = recyclerView.getChildAt(distance).getTop();
                recyclerView.scrollBy(0, y);
            }
        }
    }


    private void updateTabSelection(int position) {
        anchorLabelView.setSelected(false);
        anchorCategoryView.setSelected(false);
        // Both tabs are cleared first; any position other than 0, 1 or 2 leaves neither selected,
        // yet is still stored.
        if (position == 1 || position == 0) {
            anchorLabelView.setSelected(true);
        }
        if (position == 2) {
            anchorCategoryView.setSelected(true);
        }
        selectedPosition = position;
    }

    @Override
    public PageFrameViewParams createViewParams() {
        // Supplies the container layout and list view ids, plus the title, empty and error view
        // ids for the base delegate.
        return new PageFrameViewParams.Builder(R.layout.xx_book_category_container, R.id.list_layout)
                .setTitleId(R.id.profile_header_title)
                .setEmptyViewId(R.id.loading_failed_layout)
                .setErrorViewId(R.id.loading_layout)
                .build();
    }

    @Override
    public void initRootView(@NonNull View rootView) {
        super.initRootView(rootView);
        anchorLabelView = rootView.findViewById(R.id.tv_anchor_label);
        contentLayout = rootView.findViewById(R.id.content_layout);
        anchorCategoryView = rootView.findViewById(R.id.tv_anchor_category);
        anchorCategoryLayout = rootView.findViewById(R.id.ll_anchor_category);
        headerView = rootView.findViewById(R.id.tv_header);
        // Dims the header in dark mode and keeps it fully opaque otherwise.
        if (NightModeUtil.isDarkMode()) {
            headerView.setAlpha(0.7f);
        } else {
            headerView.setAlpha(1);
        }
        // Must run after the anchor views are found, since it tags them and sets their listeners.
        bindListeners();
        recyclerView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
    }

    @Override
    public void showView(View view) {
        super.showView(view);
        // The content layout is shown only when the list itself is the view being shown, and
        // hidden for any other view.
        if (contentLayout != null && view != null) {
            contentLayout.setVisibility(view.equals(recyclerView) ? View.VISIBLE : View.GONE);
        }
    }

    public void scrollToItem(LinearLayoutManager layoutManager, RecyclerView recyclerView, int position) {
        // Picks one of three cases from the visible range, then scrolls so the item's top lines up
        // with the list's top.
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        if (position < firstVisibleItemPosition) {
            //列表顶部之外，先滚动，回调到列表顶部后再实现滚动置顶
            recyclerView.scrollToPosition(position);
            // Position 0 gets no second step after the jump.
            if (position != 0) {
                targetPosition = position;
                pendingScroll = true;

            }
        } else if (position <= lastVisibleItemPosition) {
            //列表当前屏幕，直接滚动到置顶
            int distance = position - firstVisibleItemPosition;
            // Child index equals the offset from the first visible position; with first visible 1
            // and position 2 it reads child 1 and scrolls by that child's top.
            int y = recyclerView.getChildAt(distance).getTop();
            recyclerView.scrollBy(0, y);
        } else {
            //列表底部之外,先滚动，回调到列表顶部后再实现滚动置顶
            recyclerView.scrollToPosition(position);
            // The jump brings the item into view from below, and the pending step then lifts it to
            // the top on the next scroll callback.
            targetPosition = position;
            pendingScroll = true;
        }
    }
}
