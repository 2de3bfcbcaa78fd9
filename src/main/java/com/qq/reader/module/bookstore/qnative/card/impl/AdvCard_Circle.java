/*
 * Turns the card's "adList" into AdvItems and shows them as a banner pager. parseData rebuilds the
 * item list, one item per array entry. attachView then gives the pager an adapter that builds one
 * clickable image page per item. Exposure is reported for the first page shown and for each later
 * page the user selects, all through onPositionExposure. The empty methods parseAdList,
 * onItemClick, onItemExposure, onColumnVisible and the report methods are the points where a
 * subclass hooks in.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.item.AdvItem;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.AdvViewPager;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.YWImageLoader;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The ad banner of a page (card type "AdvCard_Circle"): the card's "adList" as pages of an
 * AdvViewPager that turns by itself; a click on a page opens its ad (AdvItem.jump).
 */
public class AdvCard_Circle extends BaseCard {

    /** The pager's height in px; 0 keeps the layout's. */
    protected int bannerHeight;

    public AdvCard_Circle(NativeBasePage bindPage, String cardId) {
        super(bindPage, cardId);
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        // The list is cleared before the check, so a missing or empty "adList" leaves the card
        // with no items as well as returning false.
        getItemList().clear();
        JSONArray array = json.optJSONArray("adList");
        if (array == null || array.length() <= 0) {
            return false;
        }
        for (int i = 0; i < array.length(); i++) {
            AdvItem item = new AdvItem();
            item.parseData(array.optJSONObject(i));
            addItem(item);
        }
        // Called only after every item is added, so a subclass already sees the full item list
        // here.
        parseAdList(json);
        return true;
    }

    /** Reads what a subclass keeps of the ad list beside the items. */
    public void parseAdList(JSONObject json) {
    }

    @Override
    public void attachView() {
        final AdvViewPager pager = getAdvViewPager();
        // A zero or negative height keeps the pager's height from the layout.
        if (bannerHeight > 0) {
            ViewGroup.LayoutParams params = pager.getLayoutParams();
            params.height = bannerHeight;
            pager.setLayoutParams(params);
        }
        final List<Item> items = getItemList();
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // The adapter reads the card's item list each time it runs, so the page count is
                // the list's current size.
                return items.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page View itself as its key object, so identity
                // comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                final AdvItem item = (AdvItem) items.get(position);
                // The page is inflated without attaching it to the container, because it is added
                // by hand below; attaching it in both places would add it twice.
                View page = LayoutInflater.from(container.getContext()).inflate(getItemLayoutId(), container, false);
                ImageView image = (ImageView) page.findViewById(R.id.adv_image);
                YWImageLoader.loadImage(image, item.getImageUrl(), YWImageOptionUtil.getInstance().defaultConfig());
                page.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Order on a click: the subclass hook runs first, then the click report,
                        // then the jump to the ad, and finally the general click tracking.
                        onItemClick(item, position);
                        reportItemClick();
                        item.jump(getEvnetListener());
                        EventTrackAgent.onClick(v);
                    }
                });
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the page that instantiateItem added, so pages that scroll out of range
                // are dropped from the container.
                container.removeView((View) object);
            }
        });
        // attachView can run again on the same pager. Without this clear, each binding would add
        // one more listener and a single page change would report exposure several times.
        pager.clearOnPageChangeListeners();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onPositionExposure(position);
            }
        });
        onColumnVisible();
        reportExposure();
        // The listener only hears later selections, so the page already showing is reported here.
        onPositionExposure(pager.getCurrentItem());
        // Auto scroll turns only with two or more ads. With one ad it is stopped, which also halts
        // any scrolling left over from an earlier binding that had more.
        if (items.size() > 1) {
            pager.startAutoScroll();
        } else {
            pager.stopAutoScroll();
        }
    }

    public AdvViewPager getAdvViewPager() {
        return (AdvViewPager) ViewHolder.findCachedView(getCardRootView(), R.id.adv_viewpager);
    }

    /** Told when the ad at the position was clicked. */
    public void onItemClick(AdvItem item, int position) {
    }

    /** Told when the ad at the position was shown. */
    public void onItemExposure(AdvItem item, int position) {
    }

    /** Told when the pager shows the position. */
    public void onPositionExposure(int position) {
        List<Item> items = getItemList();
        // Skips positions outside the list and items that are not AdvItems. For example, position
        // 2 with two items reports nothing.
        if (position >= 0 && position < items.size() && items.get(position) instanceof AdvItem) {
            reportItemExposure();
            onItemExposure((AdvItem) items.get(position), position);
        }
    }

    /** Told each time the banner is bound and so shown. */
    protected void onColumnVisible() {
    }

    protected void reportItemExposure() {
    }

    protected void reportItemClick() {
    }

    protected void reportExposure() {
    }

    /** The layout of one banner page; it holds the ImageView R.id.adv_image. */
    public int getItemLayoutId() {
        return R.layout.store_adv_circle_item;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.store_adv_circle_card;
    }
}
