/*
 * Builds a list page's view tree from subclass-supplied params and switches between its content,
 * error, empty and loading views. The constructor inflates the layout, looks up each view by its
 * id, registers the switchable ones, lets the subclass finish with initRootView, and only then
 * allows showView. showView makes the given registered view visible and hides every other
 * registered one.
 */
package com.qq.reader.pageframe.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qq.reader.common.widget.SwipeRefreshLayout;
import com.qq.reader.pageframe.PageFrameUtil;
import com.qq.reader.pageframe.adapter.base.loadmore.LoadMoreView;
import com.qq.reader.pageframe.define.PageFrameViewParams;

import java.util.HashSet;
import java.util.Set;

public abstract class BasePageFrameViewDelegate {
    protected        Context             context;
    /**
     * Set true only at the end of the constructor; showView throws while it is false, so a
     * subclass must not call showView from initRootView.
     */
    protected        boolean             initialized;
    public           View                rootView;
    /** The same view as rootView, under the name the page delegates read it by. */
    protected        View                contentView;
    public           RecyclerView        recyclerView; //用于展示内容的RecyclerView
    public           View                errorView; // 出错页面/暂无页面，旨在解决网络请求的时候的界面切换显示
    public           View                emptyView;//空白界面
    public           View                loadingView;//加载中界面
    public           View                backButton; // 返回按钮
    public           TextView            titleView;
    public           View                titlerView;
    public           View                titleLine;
    public           LoadMoreView        loadMoreView;
    public           SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Views that showView toggles; nulls are never added and the set ignores repeats.
     */
    private final    Set<View>           visibleViews = new HashSet<>();
    // 在构造函数体执行前创建，此时 context 尚未赋值
    private final    PageFrameViewParams params = createViewParams();

    /**
     * Order matters: views must be found before initRootView uses them, and initialized must be
     * true before showView runs.
     */
    public BasePageFrameViewDelegate(Context context) {
        this.context = context;
        // Inflated with no parent, so the root has no parent layout params until a caller attaches
        // it.
        rootView = LayoutInflater.from(context).inflate(params.getLayoutId(), null);
        contentView = rootView;
        setupViews(rootView);
        initRootView(rootView);
        initialized = true;
        showView(errorView);
    }


    /**
     * Overridable, but an override that skips this body leaves the view fields unset and gives
     * showView nothing to toggle.
     */
    protected void setupViews(View rootView) {
        initViews(rootView);
        addDefaultViews();
    }

    private void addDefaultViews() {
        addVisibleView(errorView);
        addVisibleView(emptyView);
        addVisibleView(loadingView);
        addVisibleView(recyclerView);
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Called from initViews right after the list is found, when context is already set; overriding
     * it swaps in another layout manager.
     */
    protected void setupLayoutManager() {
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * 创建界面参数
     *
     * @return 界面参数
     */
    public abstract PageFrameViewParams createViewParams();

    public abstract void initRootView(@NonNull View rootView);

    /**
     * Only the list view is required; each other lookup may yield null when the layout lacks it,
     * which addVisibleView and isRefreshing check for.
     */
    private void initViews(View rootView) {

        recyclerView = rootView.findViewById(params.getRecyclerViewId());
        if (recyclerView == null) {
            throw new RuntimeException(
                    "mRecyclerView 为空，请指定正确的 getRecyclerViewI()");
        }
        setupLayoutManager();

        errorView = rootView.findViewById(params.getErrorViewId());
        emptyView = rootView.findViewById(params.getEmptyViewId());
        // The page frames register their loading layout in the error-view slot.
        loadingView = rootView.findViewById(params.getErrorViewId());
        backButton = rootView.findViewById(params.getBackButtonId());
        titleView = PageFrameUtil.findView(rootView, params.getTitleId(),
                TextView.class);
        titlerView = PageFrameUtil.findView(rootView, params.getCommonTitlerId(),
                View.class);
        titleLine = PageFrameUtil.findView(rootView, params.getTitleLineId(),
                View.class);
        swipeRefreshLayout = PageFrameUtil.findView(rootView, params.getSwipeRefreshId(),
                SwipeRefreshLayout.class);

        // Taken once here; since the params may build a new footer on every call, this field is
        // the instance to keep using.
        loadMoreView = params.getLoadMoreView();
    }

    public boolean isRefreshing() {
        if (swipeRefreshLayout == null) {
            return false;
        }
        return swipeRefreshLayout.isRefreshing();
    }

    public void addVisibleView(View view) {
        if (view != null) {
            visibleViews.add(view);
        }
    }

    /**
     * 显示最上层界面
     *
     * @param view 最上层界面
     */
    public void showView(View view) {
        // Stops use before the constructor has finished finding and registering the views.
        if (!initialized) {
            throw new RuntimeException("Please called after init view");
        }
        // Passing null or a view not in the set hides every registered view.
        for (View v : visibleViews) {
            if (v == view) {
                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.GONE);
            }
        }
    }
}
