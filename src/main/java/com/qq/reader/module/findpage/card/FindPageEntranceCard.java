/*
 * Builds a grid of entrance tiles from a JSON "topList" array and binds each tile to a slot view
 * in the card layout. parseData turns each array entry into a FindPageEntranceItem, keeps only
 * entries with a non-empty title, and gathers every non-empty ad id, which it passes to the
 * red-point handler when red points are enabled. attachView then picks three or six slot views
 * based on the item count, hides the dividers that would trail the last item, and binds each slot
 * through bindItem. bindItem sets the icon and red tip and installs a click handler that opens the
 * item's URL, reports the click and clears the red dot; statItemEvent maps item ids to exposure or
 * click events.
 */
package com.qq.reader.module.findpage.card;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.monitor.Log;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.reddot.RedDot;
import com.qq.reader.common.reddot.RedDotManager;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.adv.AdvertisementRedPointHandler;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.findpage.data.FindPageStat;
import com.qq.reader.module.findpage.entity.FindPageEntranceItem;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.rdm.RDM;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindPageEntranceCard extends FindPageBaseCard {
    private static final String TAG = FindPageEntranceCard.class.getSimpleName();
    /**
     * Ad ids gathered by parseData, including ids of entries later dropped for an empty title; the
     * collected list is handed to AdvertisementRedPointHandler.
     */
    private List<String> redPointIds = new ArrayList();
    /**
     * Set once from the constructor; when false, parseData still collects ad ids but does not pass
     * them to the red-point handler.
     */
    private boolean enableRedPoint = true;                  //是否启用红点

    public FindPageEntranceCard(NativeBasePage nativeBasePage, String cardId, boolean mEnableRedPoint) {
        super(nativeBasePage, cardId);
        enableRedPoint = mEnableRedPoint;
    }

    /**
     * A null item makes the slot INVISIBLE rather than GONE, so it keeps its space in the row and
     * the other tiles stay in place. A non-null item is reported as an exposure on every bind, so
     * each attachView or refresh counts it again.
     */
    private void bindItem(final View view, final FindPageEntranceItem item) {
        if (view == null) return;
        if (item == null) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
            statItemEvent(item.getItemId(), true);
            // The default image URL is loaded first; the branches below may load it again or
            // replace it with the alternate icon. Each load sits in its own try, so an image
            // failure is only logged and binding continues.
            final ImageView icon = (ImageView) view.findViewById(R.id.find_homepage_item_icon);
            try {
                YWImageLoader.loadImage(icon, item.getImageUrl(), YWImageOptionUtil.getInstance().defaultConfig());
            } catch (Exception e) {
                Logger.e("FindPageEntranceItem", e.getMessage());
            }
            final View redTipView = view.findViewById(R.id.find_homepage_item_redtip);
            // Without an ad id no red dot can be looked up, so the tip is hidden.
            if (item.getAdId() == null) {
                redTipView.setVisibility(View.GONE);
                try {
                    YWImageLoader.loadImage(icon, item.getImageUrl(), YWImageOptionUtil.getInstance().defaultConfig());
                } catch (Exception e) {
                    Logger.e("FindPageEntranceItem", e.getMessage());
                }
            } else {         //广告带的红点
                // The tip shows only while RedDotManager returns a valid dot for this ad id; in
                // that case a non-empty alternate icon replaces the default image.
                RedDot mRedDot = RedDotManager.getInstance().getValidDot(item.getAdId());
                Log.debug("FindPageEntranceItem", "mRedDot=" + mRedDot + "redid=" + item.getAdId());
                if (mRedDot != null) {

                    Log.debug("FindPageEntranceItem", "未点击item.getExtInfoExist()=" + item.getEnabled());
                    redTipView.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(item.getIcon())) {
                        try {
                            YWImageLoader.loadImage(icon, item.getIcon(), YWImageOptionUtil.getInstance().defaultConfig());
                        } catch (Exception e) {
                            Logger.e("FindPageEntranceItem", e.getMessage());
                        }
                    } else {
                        try {
                            YWImageLoader.loadImage(icon, item.getImageUrl(), YWImageOptionUtil.getInstance().defaultConfig());
                        } catch (Exception e) {
                            Logger.e("FindPageEntranceItem", e.getMessage());
                        }
                    }
                } else {
                    redTipView.setVisibility(View.GONE);
                    try {
                        YWImageLoader.loadImage(icon, item.getImageUrl(), YWImageOptionUtil.getInstance().defaultConfig());
                    } catch (Exception e) {
                        Logger.e("FindPageEntranceItem", e.getMessage());
                    }
                }
            }
            // The URL is opened first, and the click stat is reported only after that call
            // returns; an exception from either is logged, and the red dot and image steps below
            // still run.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(),
                                item.getUrl(), null);
                        statItemEvent(item.getItemId(), false);
                    } catch (Exception e) {
                        Logger.e("FindPageEntranceItem", e.getMessage());
                    }
                    // Gated on the item's own redDot field, but the dot to clear is looked up
                    // again by ad id; marking it clicked, saving it and hiding the tip updates the
                    // tile at once without waiting for a rebind.
                    if (item.redDot != null) {
                        RedDot redDot = RedDotManager.getInstance().getValidDot(item.getAdId());
                        if (redDot != null) {
                            redDot.setClicked(true);        //红点点击
                            RedDotManager.getInstance().saveDotWithFlag(redDot, false);
                            redTipView.setVisibility(View.GONE);
                            Log.debug("FindPageEntranceItem", "已点击item.getExtInfoExist()=");
                        }
                    }

                    // Restores the default image, replacing any alternate icon a red dot put in
                    // place.
                    try {
                        YWImageLoader.loadImage(icon, item.getImageUrl(), YWImageOptionUtil.getInstance().defaultConfig());
                    } catch (Exception e) {
                        Logger.e("FindPageEntranceItem", e.getMessage());
                    }
                    EventTrackAgent.onClick(v);
                }
            });
        }
    }

    /**
     * Reports an exposure event when exposure is true and a click event otherwise, choosing the
     * pair by which FindPageStat id equals itemId. Ids matching statIdF, statIdG or none of the
     * constants report nothing.
     */
    private void statItemEvent(long itemId, boolean exposure) {
        if (itemId == FindPageStat.statIdA) {
            RDM.stat(exposure ? "event_B380" : "event_F105", null, ReaderApplication.getApplicationImp());
        } else if (itemId == FindPageStat.statIdB) {
            RDM.stat(exposure ? "event_B381" : "event_C102", null, ReaderApplication.getApplicationImp());
        } else if (itemId == FindPageStat.statIdC) {
            RDM.stat(exposure ? "event_B382" : "event_D209", null, ReaderApplication.getApplicationImp());
        } else if (itemId == FindPageStat.statIdD) {
            RDM.stat(exposure ? "event_B388" : "event_C85", null, ReaderApplication.getApplicationImp());
        } else if (itemId == FindPageStat.statIdE) {
            RDM.stat(exposure ? "event_B384" : "event_C145", null, ReaderApplication.getApplicationImp());
        } else if (itemId == FindPageStat.statIdF) {

        } else if (itemId == FindPageStat.statIdG) {

        } else if (itemId == FindPageStat.statIdH) {
            RDM.stat(exposure ? "event_B406" : "event_C301", null, ReaderApplication.getApplicationImp());
        }
    }

    /**
     * Returns false, so this card declares that it is not to be cached on disk.
     */
    @Override
    public boolean isNeedCacheOnDisk() {
        return false;
    }

    /**
     * Slot views are collected in display order; with more than three items the second row (header
     * view plus three more slots) is shown. Example: 5 items give six slots, hide divider_3, bind
     * slots 0 to 4 and leave slot 5 invisible. With 2 items the second row is GONE, divider_1 is
     * hidden and slot 2 is invisible.
     */
    @Override
    public void attachView() {
        Log.debug("FindPageEntranceItem", "attachView");
        List<View> itemViews = new ArrayList<>();
        itemViews.add(ViewHolder.get(getCardRootView(), R.id.find_homepage_head_item_0));
        itemViews.add(ViewHolder.get(getCardRootView(), R.id.find_homepage_head_item_1));
        itemViews.add(ViewHolder.get(getCardRootView(), R.id.find_homepage_head_item_2));
        View mHeaderView = ViewHolder.get(getCardRootView(), R.id.findpage_header_view2);
        if (getItemList().size() > 3) {
            mHeaderView.setVisibility(View.VISIBLE);
            itemViews.add(ViewHolder.get(getCardRootView(), R.id.find_homepage_head_item_4));
            itemViews.add(ViewHolder.get(getCardRootView(), R.id.find_homepage_head_item_5));
            itemViews.add(ViewHolder.get(getCardRootView(), R.id.find_homepage_head_item_6));
            if (getItemList().size() == 4) {
                ViewHolder.get(getCardRootView(), R.id.divider_2).setVisibility(View.GONE);
                ViewHolder.get(getCardRootView(), R.id.divider_3).setVisibility(View.GONE);
            } else if (getItemList().size() == 5) {
                ViewHolder.get(getCardRootView(), R.id.divider_3).setVisibility(View.GONE);
            }
        } else {
            mHeaderView.setVisibility(View.GONE);
            if (getItemList().size() == 1) {
                ViewHolder.get(getCardRootView(), R.id.divider_0).setVisibility(View.GONE);
                ViewHolder.get(getCardRootView(), R.id.divider_1).setVisibility(View.GONE);
            } else if (getItemList().size() == 2) {
                ViewHolder.get(getCardRootView(), R.id.divider_1).setVisibility(View.GONE);
            }

        }
        // At most six items are ever bound, even if the list holds more; statistics binding is
        // attached only to slots that received data.
        int itemVieCount = itemViews.size();
        for (int i = 0; i < itemVieCount; i++) {
            if (i >= getItemList().size()) {
                bindItem(itemViews.get(i), null);
            } else {
                bindItem(itemViews.get(i), (FindPageEntranceItem) getItemList().get(i));
                StatisticsBinder.bindStatistical(itemViews.get(i), (FindPageEntranceItem) getItemList().get(i));
            }
        }
    }

    @Override
    protected boolean parseData(JSONObject object) throws Exception {
        JSONArray jsonArray = object.optJSONArray("topList");
        Log.debug(TAG, "topList=" + jsonArray);
        int itemCount = jsonArray.length();
        for (int i = 0; i < itemCount; i++) {
            JSONObject itemObj = jsonArray.optJSONObject(i);
            FindPageEntranceItem item = new FindPageEntranceItem();
            item.parseData(itemObj);
            if (!TextUtils.isEmpty(item.getAdId()))                         //获得红点
                redPointIds.add(item.getAdId());
            if (!TextUtils.isEmpty(item.getTitle())) {
                addItem(item);
            }
        }
        // Called after the loop, so the handler receives all collected ad ids in one call.
        if (enableRedPoint) {
            AdvertisementRedPointHandler.handleRedPointIds(redPointIds);
        }
        return itemCount > 0 ? true : false;
    }

    @Override
    public void refresh() {
        if (getCardRootView() != null) {
            attachView();
        }
    }

    @Override
    public int getResLayoutId() {
        return R.layout.findpage_entrance_layout;
    }
}
