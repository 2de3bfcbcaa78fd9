/*
 * Shows a feed card with a paged banner of ad items. Each entry of the "adList" JSON list becomes
 * a BannerAdvItem, and AdvPagerAdapter binds it to a page of a HeadViewPager, loading its image,
 * handling its click and attaching statistics. A mantle ad drives the banner through
 * onMantleAdLoadStart and onMantleAdFinished, which stop and restart auto-scroll, and it reads the
 * getters to find where it should shrink into. When a page image finishes loading, or
 * FeedBannerCardPageChangeListener selects a page, reportCurrentBanner sends event 1000 with the
 * shown image's URL and bitmap to the receivers added through addEventReceiver. The static
 * currentIndex is written by the page-change listener, so every instance of this card shares it.
 */
package com.qq.reader.module.feed.card;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.qq.reader.abtest_sdk.ABTest;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.receiver.EventReceiver;
import com.qq.reader.module.bookstore.qnative.card.CardDecorationModel;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;
import com.qq.reader.view.RoundImageView;
import com.xx.reader.R;
import com.qq.reader.view.HeadViewPager;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.imageloader.strategy.OnImageListener;
import com.ixlefen.cooperate.adsdk.interf.MantleAd;
import com.ixlefen.cooperate.adsdk.view.AdLayout;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * @descripition banner卡片
 */
public class FeedBannerCard extends FeedCommonBaseCard {

    // 当前选中的banner页序号
    static int currentIndex;
    /**
     * The pager that hosts an AdvPagerAdapter. Most callers here check it for null, so they work
     * before the card is bound.
     */
    public HeadViewPager viewPager;
    boolean hasExposed = false;
    private boolean isBound = false;
    /**
     * Converted from 12dp to pixels once, when the card is created, and returned as the banner's
     * side margin.
     */
    public int spacingPx = YWCommonUtil.dpToPx(12.0F);
    private List<Item> bannerItems = new ArrayList<>();

    /**
     * Holds the receivers that get the ImgInfo events sent by reportCurrentBanner.
     */
    private final EventReceiver.ReceiverHelper<Object> receiverHelper = new EventReceiver.ReceiverHelper<>();//事件监听

    /** True from the mantle ad's load start until it finishes or is reset; the banner keeps still meanwhile. */
    private boolean mantleAdRunning;

    /**
     * Stops auto-scroll so the page the ad shrinks into stays the same. With no pager yet, only
     * the flag changes.
     */
    public void onMantleAdLoadStart() {
        mantleAdRunning = true;
        if (viewPager != null) {
            viewPager.stopAutoScroll();
        }
    }

    /**
     * Clears the flag and restarts auto-scroll, undoing onMantleAdLoadStart.
     */
    public void onMantleAdFinished() {
        mantleAdRunning = false;
        if (viewPager != null) {
            viewPager.startAutoScroll();
        }
    }

    /**
     * Unlike onMantleAdFinished, this does not restart auto-scroll, so a pager stopped at load
     * start stays stopped.
     */
    public void resetMantleAdState() {
        mantleAdRunning = false;
    }

    /** The banner page shown now, that the mantle ad shrinks into; null before the card is bound. */
    public View getBannerView() {
        // The current item can exceed the page count, and getView wraps it with a modulo: with 3
        // views, item 4 gives view 1.
        if (viewPager == null || !(viewPager.getAdapter() instanceof AdvPagerAdapter)) {
            return null;
        }
        return ((AdvPagerAdapter) viewPager.getAdapter()).getView(viewPager.getCurrentItem());
    }

    /** The layout that holds the banner (the card's root). */
    public View getBannerLayout() {
        return getCardRootView();
    }

    /** The view whose window position the mantle ad moves to. */
    public View getBannerAnchorView() {
        // Falls back to the card root when no pager is bound.
        return viewPager != null ? viewPager : getCardRootView();
    }

    /** The banner's margin on each side. */
    public int getHorizontalMargin() {
        return spacingPx;
    }

    public void addEventReceiver(EventReceiver<Object> receiver) {
        receiverHelper.addReceiver(receiver);
    }

    public void removeEventReceiver(EventReceiver<Object> receiver) {
        receiverHelper.removeReceiver(receiver);
    }

    public FeedBannerCard(NativeBasePage bindPage, int jsonType, int mShowIndexOnPage) {
        // Passes the fixed card name "FeedBannerCard" to the base, along with the page, JSON type
        // and index.
        super(bindPage, "FeedBannerCard", jsonType, mShowIndexOnPage);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_feed_banner_new;
    }

    @Override
    protected boolean parseFallback() {
        return true;
    }

    @Override
    protected String getListName() {
        return "adList";
    }

    @Override
    protected int getDisplayCount() {
        return 0;
    }

    @Override
    public void refresh() {
    }

    @Override
    public boolean isNeedCustomCardDecoration() {
        // The left and right margins are 0, and the top and bottom come from the page decoration.
        // The card at position 0 gets 8 extra on top: a page top of 10 gives 18 there and 10
        // elsewhere. With no page decoration no model is set, yet true is still returned.
        CardDecorationModel.Builder builder = new CardDecorationModel.Builder();
        CardDecorationModel decoration = getBindPage().getDecoration();
        if (decoration != null) {
            // 每个卡片的间距
            builder.margin(0,
                    decoration.getMarginTop() + (getPosition() == 0 ? 8 : 0),
                    0,
                    decoration.getMarginBottom());
            setCardDecorationModel(builder.build());
        }
        return true;
    }

    @Override
    protected Item createItem(int index, JSONObject dataJson) {
        // The index is ignored, and each list entry is parsed into its own item.
        BannerAdvItem bannerAdvItem = new FeedBannerCard.BannerAdvItem();
        bannerAdvItem.parseData(dataJson);
        return bannerAdvItem;
    }

    /**
     * One banner entry. Its fields come from the JSON, and statParams is kept whole for the
     * statistics "param" value.
     */
    private static class BannerAdvItem extends Item {
        private String title;
        private String intro;
        private String imageUrl;
        private String url;
        private String adId;
        private String positionId;
        private String dataType;
        private String origin;
        private String dynamicPositionId;
        private JSONObject statParams;

        private MantleAd ad;

        public BannerAdvItem() {
        }

        public String getImageUrl() {
            // An attached mantle ad's image URL wins over the parsed imageUrl.
            return ad != null ? ad.getImageUrl() : imageUrl;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public void parseData(JSONObject dataJson) {
            // Passing null as the fallback leaves a missing key as null rather than an empty
            // string.
            title = dataJson.optString("title", null);
            intro = dataJson.optString("intro", null);
            imageUrl = dataJson.optString("imageUrl", null);
            url = dataJson.optString("url", null);
            adId = dataJson.optString("adId", null);
            positionId = dataJson.optString("positionId", null);
            // The three statistics fields are read only when "stat_params" is an object. Otherwise
            // they stay null.
            statParams = dataJson.optJSONObject("stat_params");
            if (statParams != null) {
                dataType = statParams.optString("dataType", null);
                origin = statParams.optString("origin", null);
                dynamicPositionId = statParams.optString("dynamicPositionId", null);
            }
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface EventType {
    }

    /**
     * Payload of event 1000, holding the URL of the image on screen and its bitmap.
     */
    public static class ImgInfo {
        public String url;
        public Bitmap bitmap;

        public ImgInfo(String url, Bitmap bitmap) {
            this.url = url;
            this.bitmap = bitmap;
        }
    }

    /**
     * Pages are matched to items by index, with views.get(i) showing items.get(i). bannerCard is
     * the card that loads the images and reports exposure.
     */
    private class AdvPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        private List<View> views;
        private List<Item> items;
        FeedBannerCard bannerCard;

        /**
         * A plain ImageView gets its image, a click handler and a load listener that reports the
         * current banner once the image arrives. An AdLayout only gets its inner RoundImageView
         * image, with no click handler or listener.
         */
        private void bindView(View view, BannerAdvItem advItem, int index) {
            if (view instanceof ImageView) {
                bannerCard.setImage((ImageView) view, advItem.getImageUrl(), view1 -> FeedBannerCard.AdvPagerAdapter.this.onBannerClick(advItem, view1), new OnImageListener() {
                    @Override
                    public void onSuccess(@NotNull Drawable drawable) {
                        bannerCard.reportCurrentBanner();
                    }

                    @Override
                    public void onFail(@NotNull String s) {

                    }

                });
            } else if (view instanceof AdLayout) {
                final RoundImageView roundImageView = (RoundImageView) ((AdLayout) view).findViewById(R.id.iv_banner_adv);
                bannerCard.setImage(roundImageView, advItem.getImageUrl(), null);
            }
        }

        private void onBannerClick(BannerAdvItem advItem, View view) {
            // Only URLs that URLCenter recognises are opened. Any exception while opening is
            // printed and swallowed, and the click is tracked in every case.
            String qurl = advItem.getUrl();
            if (URLCenter.isMatchQURL(qurl)) {
                try {
                    URLCenter.excuteURL(bannerCard.getEvnetListener().getFromActivity(), qurl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            EventTrackAgent.onClick(view);
        }


        @Override
        public int getCount() {
            // With a null item list the pager shows no pages.
            return items == null ? 0 : items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // The page view itself is the key returned by instantiateItem, so identity is the only
            // test needed.
            return view == o;
        }

        /**
         * Wraps the index with a modulo, like getView. An empty list gives null.
         */
        public BannerAdvItem getItem(int index) {
            if (items.isEmpty()) {
                return null;
            } else {
                return (BannerAdvItem) items.get(index % items.size());
            }
        }

        public View getView(int index) {
            if (views.isEmpty()) {
                return null;
            } else {
                return views.get(index % views.size());
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int index) {
            // With no view at this index, null is returned and nothing is added to the container.
            if (index >= views.size() || views.get(index) == null) {
                return null;
            }
            View view = views.get(index);
            // Binding and statistics happen only when an item sits at the same index. A view
            // without an item is still added, but it is left unbound.
            if (index < items.size() && items.get(index) != null) {
                final BannerAdvItem item = (BannerAdvItem) items.get(index);
                bindView(view, item, index);
                // Reports "cl" as positionId, "dt" as "aid" and "did" as adId. "param" is
                // "stat_params=" plus the stat JSON, with AB-test info appended under
                // "selected_banner_flag", URL-encoded. If building it throws, only "param" is left
                // out.
                StatisticsBinder.bindStatistical(view, new IStatistical() {
                    @Override
                    public void collect(DataSet dataSet) {
                        dataSet.put("cl", item.positionId);
                        dataSet.put("dt", "aid");
                        dataSet.put("did", item.adId);
                        try {
                            dataSet.put("param", URLEncoder.encode("stat_params=" + ABTest.getInstance().appendTestInfo("selected_banner_flag", item.statParams).toString()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            // A View can have only one parent, and addView on an attached view throws
            // IllegalStateException. A view still held by another container is therefore detached
            // first.
            if (view.getParent() == null) {
                container.addView(view);
            } else {
                ((ViewGroup) view.getParent()).removeView(view);
                container.addView(view);
            }
            return view;
        }

        /**
         * Views are left in place. A later instantiateItem for the same view takes the
         * detach-and-add path above.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }


    /**
     * 卡片图片正在显示的时候进行事件下发(真正图片加载的时候判断哪张banner在显示过)
     */
    final void reportCurrentBanner() {
        // Returns early when the adapter is not an AdvPagerAdapter, the card is not first on its
        // page, or no view or item is found.
        PagerAdapter pagerAdapter = viewPager.getAdapter();
        if (!(pagerAdapter instanceof AdvPagerAdapter)) {
            return;
        }
        // Only the card at index 0 on its page reports, so other banners send nothing.
        if (getIndexOnPage() !=0) {
            return;
        }

        AdvPagerAdapter advPagerAdapter = (AdvPagerAdapter) pagerAdapter;
        View view = advPagerAdapter.getView(viewPager.getCurrentItem());
        if (view == null) {
            return;
        }
        BannerAdvItem item = advPagerAdapter.getItem(viewPager.getCurrentItem());
        if (item == null) {
            return;
        }
        // Only a RoundImageView page has a bitmap to send, so other pages send no event.
        if (view instanceof RoundImageView) {
            String imgUrl = item.getImageUrl();//获取当前显示图片的url地址
            receiverHelper.sendEvent(1000, new ImgInfo(imgUrl, ((RoundImageView) view).getBitmap()));
        }
    }
}
