/*
 * Binds a book store card that shows a paging ad banner with a row of dot indicators. bindItem
 * takes the ad list from the card data and builds an AdvPagerAdapter, which inflates one page view
 * per ad up front. It attaches the adapter to the HeadViewPager, then sizes the dot row to match
 * and starts auto scroll once the item is marked visible. applyCardStyle and updateItemStyle set
 * the margin, padding and background from younger mode and from whether the card is a top card.
 * The selected index sits in a static field shared by every instance, and onThemeChanged makes the
 * next bind rebuild instead of reuse.
 */
package com.xx.reader.main.bookstore.item;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.spider.AppStaticUtils;
import com.qq.reader.module.feed.ad.MantleAdLogger;
import com.qq.reader.pageframe.CommonViewHolder;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.hook.view.HookImageView;
import com.qq.reader.utils.YoungerModeUtil;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.qq.reader.view.HeadViewPager;
import com.xx.reader.main.bookstore.bean.AdItem;
import com.xx.reader.main.bookstore.bean.CardRootBean;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.baseutil.YWResUtil;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.imageloader.strategy.OnImageListener;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class TopCommonBannerViewBindItem  extends BaseBookStoreViewBindItem {
    /**
     * Copy of the ads last bound; it is cleared and refilled on each bind, and the adapter copies
     * it again into its own list.
     */
    private List<AdItem> adList = new ArrayList<>();
    private AdvPagerAdapter adapter;
    /**
     * Taken from the holder in bindAdList, so it stays null until a bind with at least one ad.
     */
    public HeadViewPager viewPager;
    /**
     * Set once auto scroll has been started; nothing in this class sets it back, so
     * startBannerAutoPlay starts scrolling at most once per item.
     */
    boolean bannerLoaded = false;
    private boolean visible = false;
    /**
     * Set by onThemeChanged and consumed by the next shouldSkipBind call, which forces one full
     * rebind.
     */
    private boolean skipFlag = false;
    /**
     * Overwritten by applyCardStyle when the card info carries a top value. It is also read by
     * addHolder, so page views inflated before applyCardStyle runs get the padding for the default
     * value.
     */
    private boolean isTopCard = true;

    /**
     * Static, so it is shared by all banner cards; a newly bound banner starts on the page another
     * banner last selected if that index is still in range.
     */
    private static int lastPosition;

    public TopCommonBannerViewBindItem(CardRootBean bean) {
        super(bean);
    }

    /**
     * Picks the background colour and bottom padding. Younger mode gets the surface colour, 16dp
     * bottom padding and rounded bottom corners only. A top card gets the surface colour, 8dp
     * bottom padding and square corners. Any other card gets the background colour and keeps the
     * bottom padding it already has.
     */
    private void updateItemStyle(CommonViewHolder holder) {
        Context context = holder.itemView.getContext();
        GradientDrawable drawable = new GradientDrawable();
        int bgColor;
        int bottom;
        if (YoungerModeUtil.isYoungerModeOn()) {
            bgColor = R.color.neutral_surface;
            bottom = YWResUtil.getDimensionPixelOffset2(holder.itemView.getContext(), R.dimen.common_dp_16);
            float radius = YWResUtil.getDimension2(context, R.dimen.common_dp_16);
            // The radii are four x/y pairs, clockwise from top left, so the zeros leave the top
            // two corners square.
            drawable.setCornerRadii(new float[]{0, 0, 0, 0, radius, radius, radius, radius});
        } else if(isTopCard) {
            bgColor = R.color.neutral_surface;
            bottom = YWResUtil.getDimensionPixelOffset2(holder.itemView.getContext(), R.dimen.common_dp_8);

        } else {
            bgColor = R.color.neutral_background;
            // Keeps the bottom padding from applyCardStyle, which is 0 for a card that is not a
            // top card.
            bottom = holder.itemView.getPaddingBottom();
        }
        holder.itemView.setPadding(holder.itemView.getPaddingLeft(), holder.itemView.getPaddingTop(), holder.itemView.getPaddingRight(), bottom);

        drawable.setColor(ColorStateList.valueOf(YWResUtil.getColor(context, bgColor)));
        holder.itemView.setBackground(drawable);
    }

    /**
     * Makes the dot count equal the page count, clears every selection, installs a listener that
     * moves the selection with the page, and then restores lastPosition. With isRebuild all dots
     * are recreated; otherwise only the difference is added or removed.
     */
    private void initViewPagerIndicator(CommonViewHolder holder, @NonNull AdvPagerAdapter adapter, boolean isRebuild) {
        final LinearLayout indicatorLayout = (LinearLayout) holder.getView(R.id.adv_feed_indicator);
        int indicatorChildCount = indicatorLayout.getChildCount();// 指示器的小圆点的个数
        final int itemCount = adapter.getCount();//item数量

        // A single page gets no dots and no listener. bindAdList only calls this with a non-empty
        // list, so itemCount is at least 1.
        if (itemCount == 1) {
            indicatorLayout.removeAllViews();
            viewPager.clearOnPageChangeListeners();
            return;
        }

        if (isRebuild) {
            indicatorLayout.removeAllViews();
            Resources mResource = ReaderApplication.getApplicationImp().getResources();
            int marginWidth = mResource.getDimensionPixelSize(R.dimen.common_dp_4);
            for (int i = 0; i < itemCount; i++) {// 循环画出，根据item的数量画出多少个小圆点
                ImageView imageView = new HookImageView(ReaderApplication.getApplicationImp());//new一个ImageView对象
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);//new一个LayoutParams对象
                params.rightMargin = marginWidth;
                imageView.setLayoutParams(params);//设置LayoutParams对象
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);//设置缩放方式
                imageView.setBackgroundResource(R.drawable.localstore_adv_viewpagerindicator_selector);//设置图片
                indicatorLayout.addView(imageView);//添加到指示器ViewGroup里面
            }
        } else {
            // Example: 5 dots and 3 ads remove the child at index 0 twice, leaving 3.
            if (indicatorChildCount > itemCount) {
                for (int i = 0; i < indicatorChildCount - itemCount; i++) {
                    indicatorLayout.removeViewAt(0);
                }
            } else {
                Resources mResource = ReaderApplication.getApplicationImp().getResources();
                int marginWidth = mResource.getDimensionPixelSize(R.dimen.common_dp_4);
                // Example: 2 dots and 4 ads add 2 more dots, with the same look as those built in
                // the rebuild branch.
                for (int i = 0; i < itemCount - indicatorChildCount; i++) {
                    ImageView imageView = new HookImageView(ReaderApplication.getApplicationImp());//new一个ImageView对象
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);//new一个LayoutParams对象
                    params.rightMargin = marginWidth;
                    imageView.setLayoutParams(params);//设置LayoutParams对象
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);//设置缩放方式
                    imageView.setBackgroundResource(R.drawable.localstore_adv_viewpagerindicator_selector);//设置图片
                    indicatorLayout.addView(imageView);//添加到指示器ViewGroup里面
                }
            }
        }

        indicatorChildCount = indicatorLayout.getChildCount();
        for (int i = 0; i < indicatorChildCount; i++) {
            View view = indicatorLayout.getChildAt(i);
            view.setSelected(false);
        }
        // Listeners from earlier binds are removed first; otherwise they would stack and keep
        // updating dot rows from older binds.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
                    View view = indicatorLayout.getChildAt(i);
                    view.setSelected(false);
                    LinearLayout.LayoutParams newparams = (LinearLayout.LayoutParams) view.getLayoutParams();
                    newparams.width = YWCommonUtil.dpToPx(4f);
                    view.setLayoutParams(newparams);
                }
                // The modulo keeps the index inside the dot row. Example: position 7 with 3 dots
                // selects dot 1.
                lastPosition = position % indicatorLayout.getChildCount();
                View selectedDot = indicatorLayout.getChildAt(lastPosition);
                if (selectedDot != null) {
                    selectedDot.setSelected(true);
                    LinearLayout.LayoutParams selectedParams = (LinearLayout.LayoutParams) selectedDot.getLayoutParams();
                    selectedParams.width = YWCommonUtil.dpToPx(10f);
                    selectedDot.setLayoutParams(selectedParams);
                }
                if (viewPager != null) {
                    // startAutoScroll is called again after every page change.
                    viewPager.startAutoScroll();
                }
                checkAdapter();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // A value left by a banner with more pages is reset. Example: lastPosition 4 with 3 ads
        // becomes 0.
        if (lastPosition >= indicatorChildCount || lastPosition >= itemCount) {
            lastPosition = 0;
        }
        MantleAdLogger.logDebug("FeedBannerCard.initViewPagerIndicator() -> lastPosition=" + lastPosition);
        // Jumps to the page without animation; only the selection state of the dot is set here,
        // and its width is changed only by the listener.
        viewPager.setCurrentItem(lastPosition, false);
        indicatorLayout.getChildAt(lastPosition).setSelected(true);
        indicatorLayout.invalidate();
        checkAdapter();
    }

    /**
     * Returns false once after a theme change so the item is rebound. Otherwise it returns true
     * only when this item already has a pager and an adapter.
     */
    private boolean shouldSkipBind() {
        if (skipFlag) {

            skipFlag = false;
            return false;

        }

        return viewPager != null && adapter != null;
    }

    private void checkAdapter() {
        if (!(viewPager.getAdapter() instanceof AdvPagerAdapter)) {
        }
    }

    /**
     * A null or empty list changes nothing, so pages from the last bind stay in place.
     */
    private void bindAdList(List<AdItem> adLists, CommonViewHolder holder, Activity activity) {
        if (adLists != null && adLists.size() > 0) {
            adList.clear();
            adList.addAll(adLists);
            viewPager = (HeadViewPager) holder.getView(R.id.vp_banner_container);
            viewPager.setVisibility(View.VISIBLE);
            // Each bind creates a new adapter, which inflates a new view for every ad.
            adapter = new AdvPagerAdapter(activity, adList);
            viewPager.setAdapter(adapter);

            adapter.notifyDataSetChanged();
            // Passes false so existing dots are reused and only their count is adjusted.
            initViewPagerIndicator(holder, adapter, false);

            // The item is marked visible before auto play, because startBannerAutoPlay does
            // nothing while visible is false.
            setAdVisible(true);
            startBannerAutoPlay();
        }
    }

    /**
     * Returns false when there is no card data or no ad list. An empty but non-null list returns
     * true without binding anything.
     */
    @Override
    public boolean bindItem(@NonNull @NotNull CommonViewHolder holder, @NonNull @NotNull FragmentActivity activity) throws Exception {
        super.bindItem(holder, activity);
        if (itemData == null) {
            return false;
        }
        List<AdItem> adLists = itemData.getAdList();
        if (adLists == null) {
            return false;
        }
        // Rebinding is skipped only when the holder's pager is the same view this item already
        // drives; a different holder view always gets a full bind.
        if (shouldSkipBind() && viewPager == holder.getView(R.id.vp_banner_container)) {
            return true;
        }
        bindAdList(adLists, holder, activity);
        return true;
    }

    @Override
    public void onThemeChanged() {
        skipFlag = true;
    }

    @Override
    protected void applyCardStyle(@NonNull CommonViewHolder holder, @NonNull FragmentActivity activity) {
        // Only a value that is present overwrites isTopCard; otherwise the previous value, true at
        // first, is kept.
        if (getData().getCardInfo() != null && getData().getCardInfo().getTop() != null) {
            isTopCard = getData().getCardInfo().getTop();
        }
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        HeadViewPager headViewPager = (HeadViewPager) holder.getView(R.id.vp_banner_container);

        // A top card has no top margin and 8dp vertical padding, and its pages touch with no gap
        // because each page gets 16dp side padding in addHolder. Any other card has a 10dp top
        // margin, no padding and a 16dp gap between pages. updateItemStyle then replaces the
        // bottom padding.
        if (isTopCard) {
            layoutParams.topMargin = 0;
            holder.itemView.setPadding(0, YWCommonUtil.dpToPx(8f), 0, YWCommonUtil.dpToPx(8f));
            headViewPager.setPageMargin(0);
        } else {
            layoutParams.topMargin = YWCommonUtil.dpToPx(10f);
            holder.itemView.setPadding(0, 0, 0, 0);
            headViewPager.setPageMargin(YWCommonUtil.dpToPx(16f));
        }
        holder.itemView.setLayoutParams(layoutParams);
        updateItemStyle(holder);
    }

    /**
     * Only records the flag; passing false does not stop a scroll that has already started.
     */
    public void setAdVisible(boolean visible) {
        if (this.visible == visible) {
            return;
        }
        this.visible = visible;
    }

    /**
     * bannerLoaded is set only when scrolling actually starts, so a call made before the pager
     * exists can succeed on a later call.
     */
    public void startBannerAutoPlay() {
        if (!bannerLoaded && this.visible) {
            if (this.viewPager != null) {
                bannerLoaded = true;
                viewPager.startAutoScroll();
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.xx_layout_bookstore_banner_normal;
    }

    /**
     * Builds every page view in the constructor. instantiateItem binds the ad to the prebuilt view
     * for a position and attaches that view to the pager.
     */
    private class AdvPagerAdapter extends PagerAdapter {
        private List<AdItem> items;
        private List<ViewHolder> holders = new ArrayList<>();

        AdvPagerAdapter(Activity activity, @NonNull List<AdItem> items) {
            int size = items.size();
            // items has no initializer, so the list is created here on every construction.
            if (this.items == null) {
                this.items = new ArrayList<>(size);
            }

            this.items.clear();
            this.items.addAll(items);
            if (holders == null) {
                holders = new ArrayList<>(size);
            }
            holders.clear();
            for (int i = 0; i < size; i++) {
                addHolder(activity);
            }
        }

        private void addHolder(Activity activity) {
            // A null activity adds no holder, so holders ends up shorter than items and
            // instantiateItem returns null for the positions it lacks.
            if (activity == null) {
                return;
            }
            View itemRootView = LayoutInflater.from(activity).inflate(getItemLayoutId(), null);
            // -1 is MATCH_PARENT, so the page fills the pager in both directions.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(-1, -1);
            if (isTopCard) {
                itemRootView.setPadding(YWCommonUtil.dpToPx(16f), 0, YWCommonUtil.dpToPx(16f), 0);
            } else {
                itemRootView.setPadding(0, 0, 0, 0);
            }
            itemRootView.setLayoutParams(params);
            holders.add(new ViewHolder(itemRootView));
        }

        private void bindItemView(View view, AdItem item, int position) {
            // Only an ImageView is bound; a null view fails instanceof and is left untouched.
            if (view instanceof ImageView) {
                YWImageLoader.displayImageWithConfigAndListener((ImageView) view, item.getImageUrl(), YWImageOptionUtil.getInstance().defaultConfig(), new OnImageListener() {
                    @Override
                    public void onSuccess(@NotNull Drawable drawable) {
                        checkAdapter();
                    }

                    @Override
                    public void onFail(@NotNull String message) {

                    }

                });

                // The URL is opened only when URLCenter matches it, and an error while opening is
                // printed. The click is reported to EventTrackAgent either way.
                view.setOnClickListener(clickedView -> {
                    String qurl = item.getQurl();
                    if (URLCenter.isMatchQURL(qurl)) {
                        try {
                            URLCenter.excuteURL((Activity) view.getContext(), qurl);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    EventTrackAgent.onClick(clickedView);
                });
                // The value is "3" in younger mode and "2" otherwise, and it is passed to
                // addStatisticsParams as the x2 entry.
                String videoName;
                if (YoungerModeUtil.isYoungerModeOn()) {
                    videoName = "3";
                } else {
                    videoName = "2";
                }
                StatisticsBinder.bindStatistical(view, set -> addStatisticsParams(videoName, item, set));
            }
        }

        /**
         * Fills the statistics data set with fixed keys, the ad id wrapped as a JSON key/value
         * pair, and the card's position id.
         */
        private void addStatisticsParams(String p, AdItem adItem, @NotNull DataSet set) {
            set.put("did", "aid");
            set.put("x2", p);
            set.put("x5", AppStaticUtils.buildKeyValueJson("aid", String.valueOf(adItem.getAdId())));
            set.put("cl", String.valueOf(itemData.getPositionId()));
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // The key for each page is its root view, which instantiateItem returns.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A position with no prebuilt holder gets null as its key.
            if (position >= this.holders.size() || this.holders.get(position) == null) {
                return null;
            }
            View rootView = this.holders.get(position).itemView;
            ImageView imageView = this.holders.get(position).bannerImage;
            // The ad is bound again each time a page is instantiated, so the image load, click
            // listener and statistics binding are repeated.
            if (position < this.items.size() && this.items.get(position) != null) {
                bindItemView(imageView, this.items.get(position), position);
            }
            // Prebuilt views are reused, so a view that still has a parent is removed first;
            // adding a view that already has a parent throws.
            if (rootView.getParent() == null) {
                container.addView(rootView);
            } else {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
                container.addView(rootView);
            }
            return rootView;
        }

        private int getItemLayoutId() {
            return R.layout.xx_layout_feed_banner_item_normal;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        /**
         * Holds a page's root view and its ivBanner image, which instantiateItem passes to
         * bindItemView.
         */
        class ViewHolder {
            public ViewHolder(View itemView) {
                this.itemView = itemView;
                bannerImage = (ImageView) itemView.findViewById(R.id.ivBanner);
            }

            View itemView;
            ImageView bannerImage;

        }

    }
}
