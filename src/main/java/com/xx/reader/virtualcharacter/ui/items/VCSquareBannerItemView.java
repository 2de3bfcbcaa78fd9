/*
 * Shows a list of character-square banners as a paged carousel with a row of indicator dots and
 * auto-scroll. On a full bind, bindBanners copies the data, builds an AdvPagerAdapter that
 * inflates one page view per banner up front, and sets it on the pager. initIndicator then matches
 * the dot count to the page count, installs the page listener that moves the highlighted dot, and
 * restores the shared static lastPosition. bindItem skips all of this when the same pager is still
 * bound, unless onThemeChanged has set skipBind since the last bind.
 */
package com.xx.reader.virtualcharacter.ui.items;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.qq.reader.common.Init;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.spider.AppStaticButtonStat;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.pageframe.BaseCommonViewBindItem;
import com.qq.reader.pageframe.CommonViewHolder;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.hook.view.HookImageView;
import com.qq.reader.view.HeadViewPager;
import com.xx.reader.virtualcharacter.R;
import com.xx.reader.virtualcharacter.ui.data.CharacterSquareResponse;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.imageloader.strategy.OnImageListener;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class VCSquareBannerItemView extends BaseCommonViewBindItem<List<CharacterSquareResponse.Banner>> {

    /**
     * Local copy of the bound banners, cleared and refilled on each full bind; the adapter makes
     * its own copy from it.
     */
    private List<CharacterSquareResponse.Banner> banners = new ArrayList<>();

    public HeadViewPager bannerPager;
    private AdvPagerAdapter adapter;


    /**
     * Static, so it is shared by every instance: the dot index of the last selected page, restored
     * on the next indicator setup.
     */
    private static int lastPosition;
    /**
     * Set by the first startAutoScroll call that passes its guard, so later calls through that
     * method do not restart the pager.
     */
    boolean autoScrollStarted = false;

    private boolean visible = false;


    public VCSquareBannerItemView(List<CharacterSquareResponse.Banner> data) {
        super(data);
    }


    @Override
    public int getLayoutId() {
        return R.layout.vc_view_holder_banner;
    }

    @Override
    public boolean bindItem(@NonNull @NotNull CommonViewHolder holder, @NonNull @NotNull FragmentActivity activity) throws Exception {

        // Null data reports a failed bind and leaves the views untouched.
        if (itemData == null) return false;

        // When an adapter exists and the holder still holds the pager bound last time, the rebind
        // is skipped so the current page and scroll state are kept.
        if(isReusable() && bannerPager == holder.getView(R.id.vp_banner_container)){
            return true;
        }

        bindBanners(itemData,holder,activity);

        return true;

    }

    /**
     * One-shot flag that makes the next isReusable call return false, forcing a full rebind.
     */
    private boolean skipBind = false;

    @Override
    public void onThemeChanged() {
        skipBind = true;
    }

    /**
     * Consumes skipBind: after a theme change it returns false exactly once and clears the flag,
     * then goes back to checking for an existing pager and adapter.
     */
    private boolean isReusable() {
        if(skipBind){
            skipBind = false;
            return false;
        }

        return bannerPager != null && adapter != null;

    }

    private void checkAdapterType(){
        if(!(bannerPager.getAdapter() instanceof AdvPagerAdapter)){
        }
    }

    /**
     * Builds one dot per page. With canRollback true every dot is recreated; with false the
     * existing dots are trimmed or topped up to the page count. bindBanners passes false.
     */
    private void initIndicator(CommonViewHolder holder,
                               @NonNull AdvPagerAdapter adapter, boolean canRollback) {
        final LinearLayout indicator = (LinearLayout) holder.getView(R.id.adv_feed_indicator) ;
        int indicatorCount = indicator.getChildCount();
        int advSize = adapter.getCount();
        // A single banner gets no dots, no page listener and no page restore.
        if (advSize == 1) {
            //只有一条广告
            indicator.removeAllViews();

        } else {
            if (canRollback) {
                indicator.removeAllViews();
                // Each dot gets a 4dp right margin and the selector background, which draws its
                // selected state.
                int margin = Init.getApplicationContext().getResources().getDimensionPixelSize(R.dimen.common_dp_4);
                for (int i = 0; i < advSize; i++) {
                    ImageView imageView = new HookImageView(Init.getApplicationContext());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
                    params.rightMargin = margin;
                    imageView.setLayoutParams(params);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setBackgroundResource(R.drawable.localstore_adv_viewpagerindicator_selector);
                    indicator.addView(imageView);
                }
            } else {
                // Example: 5 dots and 3 banners removes the first 2 dots; 2 dots and 3 banners
                // appends 1 new dot.
                if (indicatorCount > advSize) {
                    //删除多余的角标
                    int removeSize = indicatorCount - advSize;
                    for (int i = 0; i < removeSize; i++) {
                        indicator.removeViewAt(0);
                    }
                } else {//添加缺少的角标
                    int margin = Init.getApplicationContext().getResources().getDimensionPixelSize(R.dimen.common_dp_4);
                    int addSize = advSize - indicatorCount;
                    for (int i = 0; i < addSize; i++) {
                        ImageView imageView = new HookImageView(Init.getApplicationContext());
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
                        params.rightMargin = margin;
                        imageView.setLayoutParams(params);
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        imageView.setBackgroundResource(R.drawable.localstore_adv_viewpagerindicator_selector);
                        indicator.addView(imageView);
                    }

                }
            }
            //刷新及初始化角标选中
            indicatorCount = indicator.getChildCount();
            // Clears every highlight so that only the restored dot is selected below.
            for (int i = 0; i < indicatorCount; i++) {
                View view = indicator.getChildAt(i);
                view.setSelected(false);
            }
            // Existing listeners are cleared first so that repeated binds do not stack several
            // page listeners on the pager.
            bannerPager.clearOnPageChangeListeners();
            bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Resets every dot to 4dp wide before the chosen one is widened.
                    for (int i = 0; i < indicator.getChildCount(); i++) {
                        View childAt = indicator.getChildAt(i);
                        childAt.setSelected(false);
                        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) childAt
                                .getLayoutParams();
                        layoutParams.width = YWCommonUtil
                                .dpToPx(4f);
                        childAt.setLayoutParams(layoutParams);
                    }
                    // Maps the pager position to a dot; for example, position 7 with 3 dots gives
                    // dot 1. The dot count equals the page count here, which is above 1 in this
                    // branch, so it is never zero.
                    int index = position % indicator.getChildCount();
                    // Remembered statically so that a later bind reopens on this page.
                    lastPosition = index;
                    final View childAt = indicator.getChildAt(index);
                    if (childAt != null) {
                        childAt.setSelected(true);
                        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) childAt
                                .getLayoutParams();
                        // The selected dot is drawn 10dp wide against 4dp for the rest.
                        layoutParams.width = YWCommonUtil
                                .dpToPx(10f);
                        childAt.setLayoutParams(layoutParams);
                    }
                    // 滑动后重新检测自动滚动
                    if (bannerPager != null) {
                        // Called directly on the pager, bypassing the autoScrollStarted guard, so
                        // scrolling resumes after each page change.
                        bannerPager.startAutoScroll();
                    }

                    checkAdapterType();
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });



            // Out-of-range memories reset to the first page; for example, lastPosition 4 with only
            // 3 banners becomes 0.
            if (lastPosition >= indicatorCount
                    || lastPosition >= advSize) {
                lastPosition = 0;
            }
            Logger.d("TopBannerViewBindItem",
                    "FeedBannerCard.initViewPagerIndicator() -> lastPosition="
                            + lastPosition);

            // Jumps to the restored page without animation.
            bannerPager.setCurrentItem(lastPosition, false);

            // Marks the restored dot directly. This only sets its selected state; its width
            // changes on the next page selection.
            View view = indicator.getChildAt(lastPosition);
            view.setSelected(true);
            indicator.invalidate();

            checkAdapterType();
        }
    }

    private void bindBanners(List<CharacterSquareResponse.Banner> data, CommonViewHolder holder,
            Activity activity){

        // Null or empty data returns early, so the pager keeps whatever it showed before.
        if(data == null || data.size() <= 0) return;
        banners.clear();
        banners.addAll(data);

        bannerPager = (HeadViewPager) holder.getView(R.id.vp_banner_container);
        bannerPager.setVisibility(View.VISIBLE);
        // A new adapter on every full bind, which inflates all page views at once.
        adapter = new AdvPagerAdapter(activity,banners);
        bannerPager.setAdapter(adapter);

        adapter.notifyDataSetChanged();

        initIndicator(holder,adapter,false);

        // Visible must be set before startAutoScroll, whose guard requires it.
        setVisible(true);
        startAutoScroll();
    }

    /**
     * Only records the flag; it does not stop or start scrolling itself.
     */
    public void setVisible(boolean visible) {
        if(this.visible != visible) {
            this.visible = visible;
        }
    }

    /**
     * Advead Adapter
     */
    private class AdvPagerAdapter extends PagerAdapter {

        /**
         * The adapter's own copy of the banners, indexed the same way as holders.
         */
        private List<CharacterSquareResponse.Banner> banners;

        /**
         * One pre-inflated page per banner, at the same index as its banner.
         */
        private List<ViewHolder> holders = new ArrayList<ViewHolder>();

        class ViewHolder{
            ImageView bannerImage;
            View itemView;

            public ViewHolder(View inflate) {
                itemView = inflate;
                bannerImage = (ImageView) inflate.findViewById(R.id.ivBanner);
            }
        }


        /**
         * With a null activity no holders are added, so instantiateItem returns null for every
         * position.
         */
        AdvPagerAdapter(Activity activity, @NonNull List<CharacterSquareResponse.Banner> banners) {

            final int count = banners.size();

            if (this.banners == null) {
                this.banners = new ArrayList<>(count);
            }
            this.banners.clear();
            this.banners.addAll(banners);

            if (this.holders == null) {
                this.holders = new ArrayList<>(count);
            }
            holders.clear();

            for (int i = 0; i < count; i++) {
                addHolder(activity);
            }

        }

        private int getItemLayout() {
            return R.layout.xx_layout_feed_banner_item_normal;
        }

        private void addHolder(Activity activity) {
            if (activity == null) {
                return;
            }
            // Inflated without a parent, then given match-parent params and 16dp of horizontal
            // padding.
            View inflate = LayoutInflater.from(activity).inflate(getItemLayout(), null);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.MATCH_PARENT);
            inflate.setPadding(YWCommonUtil.dpToPx(16), 0,
                    YWCommonUtil.dpToPx(16), 0);
            inflate.setLayoutParams(layoutParams);

            ViewHolder viewHolder = new ViewHolder(inflate);

            holders.add(viewHolder);

        }

        @Override
        public int getCount() {
            return (banners == null ? 0 : banners.size());

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is keyed by its own view, which instantiateItem returns.
            return view == object;

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Positions without a holder yield null instead of a page.
            if (position < holders.size() && (holders.get(position) != null)) {
                View item = holders.get(position).itemView;
                ImageView image = holders.get(position).bannerImage;

                // The image is filled only when a non-null banner exists at this index; otherwise
                // the page is still added, without a bound image.
                if (position < banners.size() && (banners.get(position) != null)) {

                    CharacterSquareResponse.Banner banner = banners.get(position);

                    bindBannerView(image, banner, position);
                }

                // A view still attached to any parent, including this container, is detached
                // before being added, so it never has two parents.
                if (item.getParent() == null) {
                    container.addView(item);
                } else {
                    ViewGroup parent = (ViewGroup)item.getParent() ;
                    if( parent != null){
                        parent.removeView(item) ;
                        container.addView(item);
                    }

                }
                return item;

            }

            return null;

        }

        /**
         * 绑定item，设置监听和打点
         */
        private void bindBannerView(View bannerImage, CharacterSquareResponse.Banner banner, int position) {
            if(bannerImage instanceof ImageView){
                ImageView image = (ImageView) bannerImage;

                // Loads the banner image with the default image options.
                YWImageLoader.displayImageWithConfigAndListener(image
                        , banner.getResourceUrl()
                        , YWImageOptionUtil.getInstance().defaultConfig()
                        , new OnImageListener() {
                            @Override
                            public void onSuccess(@NotNull Drawable drawable) {
                                checkAdapterType();
                            }

                            @Override
                            public void onFail(@NotNull String s) {

                            }
                        });

                // Opens the destination only when it matches the in-app URL scheme; failures are
                // printed and swallowed. The click is tracked either way.
                bannerImage.setOnClickListener(v -> {
                    String url = banner.getDestUrl();
                    if (URLCenter.isMatchQURL(url)) {

                        try {
                            URLCenter.excuteURL((Activity) bannerImage.getContext(), url);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    EventTrackAgent.onClick(bannerImage);
                });

                // 埋点统计数据
                StatisticsBinder.bindStatistical(bannerImage,
                        new AppStaticButtonStat("banner", "{aid: " + banner.getAdId() + "}"));


            }

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

    }

    /**
     * Starts the pager only on the first call where the item is visible and a pager exists; later
     * calls do nothing.
     */
    public void startAutoScroll(){
        if(!autoScrollStarted && visible && bannerPager != null) {
            autoScrollStarted = true;
            bannerPager.startAutoScroll();
        }
    }

}
