/*
 * Hosts two tabbed list pages, 我发表的 and 我收藏的, inside a nested view pager with a magic indicator.
 * onCreateView inflates the root layout once and keeps it, then on each call runs initView, which
 * wires a new pager adapter, indicator delegate and layout changes, followed by initData, which
 * builds both BookSquareMinePostListFragment pages with their launch parameters and hands the tab
 * list to the adapter. setParentViewPager should be called before the view is created, since
 * initView passes the stored outer pager to the inner one.
 */
package com.qq.reader.module.booksquare.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.StringRes;
import androidx.viewpager.widget.ViewPager;

import com.qq.reader.activity.ReaderBaseFragment;
import com.qq.reader.bookstore.adapter.NativeBookStoreFragmentPageAdapter;
import com.qq.reader.common.widget.magicindicator.BookStackMenuIndicatorDelegate;
import com.qq.reader.module.bookstore.qweb.InnerNestedViewPager;
import com.qq.reader.pageframe.LaunchParams;
import com.qq.reader.view.ProgressDialogHelper;
import com.qq.reader.widget.RankBoardViewPage;
import com.qq.reader.widget.TabInfo;
import com.qq.reader.widget.ZipTabInfo;
import com.xx.pay.R;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class BookSquareMinePostFragment extends ReaderBaseFragment
{
    private View mRootView;
    protected InnerNestedViewPager mViewPager;
    private ViewPager parentViewPager;

    protected MagicIndicator mIndicator;

    protected NativeBookStoreFragmentPageAdapter mPagerAdapter;

    /**
     * The same list instance is given to the pager adapter and the indicator delegate, and
     * initData refills it in place.
     */
    private List<TabInfo> mTabList = new ArrayList<>();

    private BookStackMenuIndicatorDelegate magicIndicatorDelegate;

    /**
     * Must run after initView because it fills mPagerAdapter. Each call clears mTabList and
     * adds the two tabs again.
     */
    private void initData()
    {
        mTabList.clear();
        Bundle publishBundle = new Bundle();

        LaunchParams.Builder publishBuilder = new LaunchParams.Builder();
        publishBuilder.setLoadMoreEnable(true);
        publishBuilder.setPullRefreshEnable(true);

        // Both pages get load-more and pull-to-refresh enabled; they differ only in the showType
        // string.
        publishBundle.putParcelable("PAGE_FRAME_FRAGMENT_PARAMS", publishBuilder.build());
        publishBundle.putString("showType", "2");//2 我发表的 3 我收藏的

        BookSquareMinePostListFragment publishFragment = new BookSquareMinePostListFragment();
        publishFragment.setArguments(publishBundle);

        TabInfo publishTabInfo = new TabInfo(publishFragment, null, "我发表的", null);

        mTabList.add(publishTabInfo);

        Bundle collectionBundle = new Bundle();
        LaunchParams.Builder builder = new LaunchParams.Builder();
        builder.setLoadMoreEnable(true);
        builder.setPullRefreshEnable(true);
        collectionBundle.putParcelable("PAGE_FRAME_FRAGMENT_PARAMS", builder.build());
        collectionBundle.putString("showType", "3");

        BookSquareMinePostListFragment collectionFragment = new BookSquareMinePostListFragment();
        collectionFragment.setArguments(collectionBundle);

        TabInfo collectionTabInfo = new TabInfo(collectionFragment, null, "我收藏的", null);
        mTabList.add(collectionTabInfo);

        mPagerAdapter.setTabInfos(mTabList);
        mPagerAdapter.notifyDataSetChanged();
    }

    private void initView()
    {
        mViewPager = (InnerNestedViewPager) mRootView.findViewById(R.id.common_tab_viewpager);
        // Links the outer pager, which is null if setParentViewPager was not called first.
        mViewPager.setViewPager(parentViewPager);
        mPagerAdapter = new NativeBookStoreFragmentPageAdapter(getChildFragmentManager(), mTabList);
        mPagerAdapter.setParentFragment(this);
        mViewPager.addOnPageChangeListener(mPagerAdapter.getForwardingPageListener());
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setEnableScroll(true);
        // With a limit of one and only two tabs, both pages stay created while either is shown.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.initViewPager();

        mViewPager.setShouldIntercept(new RankBoardViewPage.ShouldIntercept()
        {
            @Override
            public void reset()
            {

            }

            @Override
            public boolean shouldIntercept()
            {
                return true;
            }
        });

        mIndicator = (MagicIndicator) mRootView.findViewById(R.id.common_tab_tabs);
        // The cast requires the indicator to sit in a RelativeLayout; the following lines move it
        // from the centre to the bottom, with wrap-content height and the common_dp_12 left and
        // common_dp_10 bottom margins.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mIndicator.getLayoutParams();

        layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.common_dp_12);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.common_dp_10);
        mIndicator.setLayoutParams(layoutParams);

        magicIndicatorDelegate = new BookStackMenuIndicatorDelegate(getActivity(), mIndicator, mViewPager, mTabList, new BookStackMenuIndicatorDelegate.IIndicatorListener()
        {
            @Override
            public void onZipTabSelected(ZipTabInfo tabInfo)
            {

            }
        });

        // On first creation mTabList is still empty here, because initData fills it only after
        // initView returns.
        magicIndicatorDelegate.initNavigator();

        mViewPager.addOnPageChangeListener( new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int i, float v, int i1)
            {

            }

            @Override
            public void onPageSelected(int i)
            {

            }

            @Override
            public void onPageScrollStateChanged(int i)
            {

            }
        });

        View separator = mRootView.findViewById(R.id.common_tab__line);
        separator.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        // The root view is kept across view recreation, yet initView and initData still run on
        // every call, building a new adapter and new tab fragments each time.
        if(mRootView == null)
        {
            mRootView = inflater.inflate(R.layout.common_magicindirator_tab_layout, container, false);
        }
        initView();
        initData();
        return mRootView;
    }

    public void setParentViewPager(ViewPager viewPager)
    {
        parentViewPager = viewPager;
    }


    @Override
    public void showProgress(@StringRes int resId) {
        // Shows a progress dialog tied to this fragment with the given string resource.
        ProgressDialogHelper.show(this, resId);
    }

}
