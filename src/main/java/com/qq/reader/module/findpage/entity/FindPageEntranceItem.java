/*
 * Parses one find-page entrance from JSON. When the entrance has extInfo, it also registers a red
 * dot for it with RedDotManager, and the stored dot then decides a game red-tip config flag.
 * collect reports the entrance under its ad id.
 */
package com.qq.reader.module.findpage.entity;

import com.qq.reader.common.monitor.Log;
import com.qq.reader.common.reddot.RedDot;
import com.qq.reader.common.reddot.RedDotManager;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.adv.Advertisement;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.view.IComponentData;
import com.xx.reader.ReaderApplication;

import org.json.JSONObject;

public class FindPageEntranceItem extends Item implements IComponentData {
    public RedDot redDot;
    private long itemId;
    private String title;
    private String url;
    private String adId;
    private String imageUrl;
    private long redBeginTime;
    private long redEndTime;
    private String icon;
    private boolean enabled;

    public String getIcon() {
        return icon;
    }

    /**
     * Boxes the primitive field, so the result is never null.
     */
    public Boolean getEnabled() {
        return enabled;
    }

    public String getAdId() {
        return adId;
    }

    @Override
    public void collect(DataSet dataSet) {
        dataSet.put("cl", adId);
        dataSet.put("dt", "aid");
        dataSet.put("did", adId);
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public long getItemId() {
        return itemId;
    }

    /**
     * A null json throws inside the try and is caught and logged. Fields set before any exception
     * keep their values.
     */
    @Override
    public void parseData(JSONObject json) {
        Log.info("FindPageEntranceItem", "json=" + json + "time=" + System.currentTimeMillis());
        try {
            imageUrl = json.optString("imageUrl");
            url = json.optString("url");
            title = json.optString("title");
            long closeTime = json.optLong("closeTime");
            long publishTime = json.optLong("publishTime");

            int isGameEnter = json.optInt("isGameEnter");

            JSONObject extInfo = json.optJSONObject("extInfo");
            if (null != extInfo) {
                String desc = extInfo.optString("desc");
                icon = extInfo.optString("icon");
                adId = extInfo.optString("adId");
                redBeginTime = extInfo.optLong("redBeginTime");
                redEndTime = extInfo.optLong("redEndTime");
                // Begin and end times are multiplied by 1000 before the dot is built, so 1700
                // becomes 1700000.
                redDot = new RedDot(extInfo.optString("adId"), redBeginTime * 1000, redEndTime * 1000, 0, 0, null);

                // The save comes before the lookup of the same adId, so the lookup runs after this
                // entry's dot has been handed to the manager.
                RedDotManager.getInstance().saveDotWithFlag(redDot, false);
                Log.info("FindPageEntranceItem", "插入数据库");

                RedDot dot = RedDotManager.getInstance().getValidDot(extInfo.optString("adId"));

                // GAME_REDTIP_SHOW is set to 1 only when the entry is flagged as a game entrance
                // and the manager returns a valid dot. Otherwise the stored config is left as it
                // was.
                if (isGameEnter == 1) {
                    if (dot != null) {
                        Advertisement.saveConfigInt(ReaderApplication.getApplicationImp(), "GAME_REDTIP_SHOW", 1);
                    }
                }
            }

            int cardType = json.optInt("type", -1);
            itemId = json.optLong("id");

        } catch (Exception e) {
            Logger.e("FindHomeItem", e.getMessage());
        }
    }
}
