/*
 * Process-wide holder for the bookshelf header configuration. parseHeaderConfig reads a JSON
 * string into a HeaderAreaData, saves the raw string through Config.UserConfig and hands the
 * parsed data to the shared HeaderSourceProvider. Empty or malformed input clears the saved string
 * and the provider's data instead. The instance is created lazily with double-checked locking. The
 * YoungerModeUtil flag is read once, at construction.
 */
package com.qq.reader.module.bookshelf.headerconfig;

import android.graphics.Color;
import android.text.TextUtils;

import com.qq.reader.appconfig.Config;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.utils.YoungerModeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BookShelfHeaderConfig {

    /**
     * volatile, so a thread passing the unsynchronized null check in getInstance sees a fully
     * constructed instance.
     */
    private static volatile BookShelfHeaderConfig instance = null;

    /**
     * One parsed header configuration. activityId starts at -1, but parsing overwrites it with
     * "aid", which is 0 when the key is missing. Color fields hold ARGB ints.
     */
    class HeaderAreaData{
        long activityId;
        String imageUrl;
        long endTime;
        String showUrls;
        String clickUrls;
        String jumpUrl;
        int textColor;
        int topIconColor;
        int biggestLimitColor;
        int unBiggestLimitColor;
        int exchangeColor;
        int unExchangeColor;
        int normalColor;
        int clickColor;
        HeaderAreaData(){
            activityId = -1;
        }

    }
    private HeaderSourceProvider sourceProvider;
    private boolean youngerMode;

    private int count;

    private BookShelfHeaderConfig(){
        sourceProvider = new HeaderSourceProvider(new DefaultHeaderSourceProvider());
        // Read once, so later mode changes are not seen by this instance.
        youngerMode = YoungerModeUtil.isYoungerModeOn();
    }

    public static BookShelfHeaderConfig getInstance(){
        if(instance == null){
            synchronized (BookShelfHeaderConfig.class){
                if(instance == null){
                    instance = new BookShelfHeaderConfig();
                }
            }
        }
        return instance;
    }

    public void resetProvider(){
        sourceProvider.setProvider(new DefaultHeaderSourceProvider());
    }

    public boolean parseHeaderConfig(String config){


        // Null or empty input counts as no config: the saved copy and the provider's data are both
        // cleared and false is returned.
        if(TextUtils.isEmpty(config)){
            Config.UserConfig.clearHeaderConfig();
            sourceProvider.setHeaderData(null);
            return false;
        }
        JSONObject json;
        HeaderAreaData data;
        try {
            json = new JSONObject(config);
            data = new HeaderAreaData();
            // The opt getters do not throw on missing keys. A missing aid becomes 0 and a missing
            // string becomes empty, so an absent field does not send parsing to the catch.
            data.activityId = json.optLong("aid");
            data.biggestLimitColor = parseColor(json.optString("biggestLimit"));
            data.unBiggestLimitColor = parseColor(json.optString("unBiggestLimit"));
            data.exchangeColor = parseColor(json.optString("exchange"));
            data.unExchangeColor = parseColor(json.optString("unExchange"));
            data.clickColor = parseColor(json.optString("click"));
            data.normalColor = parseColor(json.optString("normal"));
            data.textColor = parseColor(json.optString("text"));
            data.topIconColor = parseColor(json.optString("topIcon"));
            data.jumpUrl = json.optString("jumpUrl");
            JSONObject headImg = json.optJSONObject("headImg");
            if(headImg!=null){
                data.imageUrl = headImg.optString("imgUrl");
                String endTimeText = headImg.optString("endTime");
                data.showUrls = headImg.optString("showUrls");
                data.clickUrls = headImg.optString("clickUrls");
                // endTime 0 means no end time was given, either because headImg is absent or
                // because its endTime is empty.
                if(!TextUtils.isEmpty(endTimeText)){
                    data.endTime = Utility.parseTime(endTimeText);
                }else{
                    data.endTime = 0;
                }

            }else{
                data.imageUrl = "";
                data.endTime = 0;
                data.showUrls = "";
                data.clickUrls = "";
            }
            // The raw JSON text is saved, not the parsed fields.
            Config.UserConfig.saveHeaderConfig(config);
        }catch (JSONException e){
            e.printStackTrace();
            Config.UserConfig.clearHeaderConfig();
            sourceProvider.setHeaderData(null);
            return false;
        }
        // The provider gets new data only on success. Both failure paths set its data to null
        // instead.
        sourceProvider.setHeaderData(data);
        return true;
    }
    public IHeaderSourceProvider getSourceProvider(){
        return sourceProvider;
    }

    /**
     * Returns 0, which is fully transparent black, when the text is empty or Color.parseColor
     * rejects it. For example, "#FF0000" gives 0xFFFF0000 and "oops" gives 0.
     */
    private int parseColor(String color){
        int result = 0;
        if(!TextUtils.isEmpty(color)){
            try {
                result = Color.parseColor(color);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return result;
    }

    public void resetCount(){
        count = 0;
    }
}
