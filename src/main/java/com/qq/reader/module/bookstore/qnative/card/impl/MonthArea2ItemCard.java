/*
 * Lays out a two-item row. The left entry's label depends on the user's VIP type, and tapping it
 * opens the rank page. The right entry is a promotion built from parsed JSON that opens its URL or
 * a default page. parseData stores the strings and formats the book count. attachView sizes both
 * items to half the usable screen width, fills the texts and image, sets the click handlers and
 * records an exposure statistic. Statistics go through mCardStatInfo, whose column is set to the
 * category id for the right item and to an empty string for the left item before each report.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.common.config.CommonConstant;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.newstat.model.CardStatInfo;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.cservice.adv.AdvertisementRedPointHandler;
import com.qq.reader.login.client.api.model.LoginUser;
import com.qq.reader.module.bookstore.qnative.activity.NativeMonthAreaActivity;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.model.DefaultItemStat;
import com.xx.reader.MainBridge;
import com.xx.reader.R;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.imageloader.YWImageLoader;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class MonthArea2ItemCard extends PayMonthGuide{


    /**
     * Defaults to empty, so a right-item click before parsing falls back to the default page.
     */
    private String jumpUrl = "";

    private String title;
    private String bookCount;
    private String descr;
    private String imageUrl;
    private String adId;
    private String categoryId;
    private TextView item1NameText;
    private TextView countText;
    private RelativeLayout item0Container;
    private RelativeLayout item1Container;
    private ImageView shadow0Image;
    private ImageView shadow1Image;
    private ImageView activityImage;
    private TextView item1SubTitleText;


    public MonthArea2ItemCard(com.qq.reader.module.bookstore.qnative.page.NativeBasePage nativePage, String eventCode) {
        super(nativePage, eventCode);
    }

    /**
     * Uses a fixed card id for callers that supply none.
     */
    public MonthArea2ItemCard(NativeBasePage nativePage) {
        super(nativePage, " MonthArea2ItemCard");
    }

    /**
     * 格式化书籍数字
     */
    private String formatBookCount(long count) {

        // Groups digits by thousands, so 1234567 becomes 1,234,567; the separator follows the
        // default locale.
        DecimalFormat formatter = new DecimalFormat("#,###");
        String cstr = formatter.format(count);
        return cstr;
    }

    /**
     * Splits the screen width that remains after 32dp of padding and another 17dp. Example: on a
     * 1080px screen where dpToPx gives 96 and 51, the result is (1080 - 96 - 51) / 2 = 466 after
     * integer division.
     */
    private int computeItemWidth() {
        int padding = YWCommonUtil.dpToPx(32.0F);
        int bookcoverWidth =  YWCommonUtil.dpToPx(17.0F);

        return (CommonConstant.screenWidth - padding - bookcoverWidth) / 2;
    }
    /**
     * 常规view操作
     */
    @Override
    public void attachView() {
        item0Container = (RelativeLayout) ViewHolder.findCachedView(getCardRootView(), R.id.item0_container_rl);
        item1Container = (RelativeLayout) ViewHolder.findCachedView(getCardRootView(), R.id.item1_container_rl);
        // The containers and their shadows get the same computed width, so each shadow matches its
        // item.
        item0Container.getLayoutParams().width = computeItemWidth();
        item1Container.getLayoutParams().width = computeItemWidth();
        shadow0Image = (ImageView) ViewHolder.findCachedView(getCardRootView(), R.id.shadow0_iv);
        shadow1Image = (ImageView) ViewHolder.findCachedView(getCardRootView(), R.id.shadow1_iv);
        activityImage = (ImageView) ViewHolder.findCachedView(getCardRootView(), R.id.activity_iv);

        shadow0Image.getLayoutParams().width = computeItemWidth();
        shadow1Image.getLayoutParams().width = computeItemWidth();


        // Sets the left label and the red tip before the rest of the views are filled.
        LoginUser loginUser = getLoginUser();
        updateVipState(loginUser);

        item1NameText = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.item1_name_tv);
        item1SubTitleText= (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.item1_subTitle_tv);
        countText = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.count_tv);
        item1NameText.setText(title);
        item1SubTitleText.setText(descr);
        // bookCount holds the formatted value from parseData, or the raw string if that value was
        // not numeric. An empty value hides the count instead of showing the suffix alone.
        if (!TextUtils.isEmpty(bookCount)) {
            countText.setText(bookCount + "册");
        } else {
            countText.setVisibility(View.GONE);
        }

        // Without an image URL, the activity image is left unchanged.
        if (!TextUtils.isEmpty(imageUrl)) {
            YWImageLoader.displayImage(activityImage, imageUrl);
        }

        View parentView = getLeftItemView();
        if (parentView != null) {
            parentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the rank page with null extras, then reports the statistic with an
                    // empty column and position 0.
                    MainBridge.jumpToRank(getEvnetListener().getFromActivity(),null, null);
                    mCardStatInfo.setColumn("");  //记录点击列
                    statItemClick("会员书库","","",0);
                    EventTrackAgent.onClick(v);
                }
            });
        }

        getRightItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from navigation or statistics is caught and printed, so the click
                // is still tracked below.
                try {
                    if (!TextUtils.isEmpty(jumpUrl)) {
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), jumpUrl);
                    } else {
                        // Both inherited hooks run only when no URL was parsed.
                        openDefaultPage();
                        onDefaultPageOpened();
                    }
                    mCardStatInfo.setColumn(categoryId);  //记录点击列
                    statItemClick("jump","aid",adId,1);
                }catch (Exception e) {
                    e.printStackTrace();
                }
                EventTrackAgent.onClick(v);
            }
        });

        // Records exposure for the right item at position 1, with the category id as the column,
        // each time attachView runs.
        mCardStatInfo.setColumn(categoryId);
        statItemExposure("jump","aid",adId,1);
        // Adds cl with the category id on top of the default item statistics for the right
        // container.
        StatisticsBinder.bindStatistical(item1Container, new DefaultItemStat() {
            @Override
            public void collect(DataSet dataSet) {
                super.collect(dataSet);
                dataSet.put("cl",categoryId);
            }
        });
    }

    @Override
    protected void analysisStatData(JSONObject json) {
        super.analysisStatData(json);
        // Replaces whatever the superclass set up with an empty CardStatInfo, after super has
        // processed the stat JSON.
        mCardStatInfo = new CardStatInfo("");

    }

    /**
     * json格式解析
     */
    @Override
    protected boolean parseData(JSONObject dataJson) throws Exception {
        // optString turns missing keys into empty strings, so no field is null after parsing.
        title = dataJson.optString("title");
        bookCount = dataJson.optString("bookCount");
        descr = dataJson.optString("descr");
        jumpUrl = dataJson.optString("url");
        imageUrl = dataJson.optString("imageUrl");
        adId = dataJson.optString("adId");
        categoryId = dataJson.optString("cid");

        try {
            // Example: 12345 becomes 12,345. An empty or non-numeric count makes Long.valueOf
            // throw, which is caught and leaves the raw string in place.
            bookCount = formatBookCount(Long.valueOf(bookCount));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Always reports success, whatever the JSON holds.
        return true;
    }


    /**
     * 指定布局layout
     */
    @Override
    public int getResLayoutId() {
        return R.layout.feed_month_tab_two_item_card;
    }

    @Override
    protected TextView getLeftItemNameView() {
        return (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.item0_name_tv);
    }

    @Override
    protected View getLeftItemView() {
        return ViewHolder.findCachedView(getCardRootView(), R.id.item0_container_rl);
    }

    @Override
    protected View getRightItemView() {
        return ViewHolder.findCachedView(getCardRootView(), R.id.item1_container_rl);
    }

    @Override
    protected View getActivityRedTipView() {
        return ViewHolder.findCachedView(getCardRootView(), R.id.activity_redtip);
    }

    @Override
    protected View getMonthVipRedTipView() {
        return ViewHolder.findCachedView(getCardRootView(), R.id.monthvip_activity_redtip);
    }

    @Override
    protected void updateVipState(LoginUser loginUser) {
        // Types 1, 2 and 3 get one label, and any other value gets the other.
        int vipStatus = NativeMonthAreaActivity.getVipType(loginUser);
        switch (vipStatus) {
            case 1:
                getLeftItemNameView().setText("免费书库");
                break;
            case 2:
                getLeftItemNameView().setText("免费书库");
                break;
            case 3:
                getLeftItemNameView().setText("免费书库");
                break;
            default:
                getLeftItemNameView().setText("会员书库");
                break;
        }
        // Only ever shows the tip; nothing here hides it when the handler returns false.
        boolean redInit = AdvertisementRedPointHandler.shouldShowRedPoint();
        if (redInit) {
            getActivityRedTipView().setVisibility(View.VISIBLE);
        }
    }
}
