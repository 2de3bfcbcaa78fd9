/*
 * Base for cards whose content is a list of ads. parseData turns each adList element into an
 * AdvItem, adds it as a card item, keeps its AdvCardItemModel in adItems and reports the ad.
 */
package com.qq.reader.module.bookstore.qnative.card;

import com.qq.reader.common.utils.CardReportUtility;
import com.qq.reader.module.bookstore.qnative.item.AdvItem;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.secondpage.card.ADvBaseCard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 带广告位的card的基类
 **/
public abstract class BaseAdvCard extends BaseCard {
    //广告的数据
    protected List<ADvBaseCard.AdvCardItemModel> adItems = new ArrayList<>();

    public BaseAdvCard(NativeBasePage bindPage, String cardId) {
        super(bindPage, cardId);
    }

    /**
     * 解析广告content中的adList解析出数据
     * @param json JSONObject
     * @return 是否返回有效
     * @throws Exception 异常
     */
    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        JSONArray array = json.optJSONArray("adList");
        // A missing or empty adList makes the card report no valid data.
        if (array == null) {
            return false;
        }
        int adSize = array.length();

        if (adSize <= 0) {
            return false;
        }
        for (int i = 0; i < adSize; i++) {
            // getJSONObject throws if an element is not an object; the exception leaves parseData,
            // and items added before it stay on the card.
            JSONObject obj = array.getJSONObject(i);
            AdvItem item = new AdvItem();
            item.parseData(obj);
            addItem(item);
            adItems.add(item.getAdvCardItemModel());
            // Each parsed ad is reported once, with the card's class name, page cache key,
            // mFromBid, and the ad's id and position.
            CardReportUtility.reportAdvItem(getClass().getSimpleName(), getPageCacheKey(), mFromBid, item.getAdvId(), item.getAdvPosition());
        }
        return true;
    }
}
