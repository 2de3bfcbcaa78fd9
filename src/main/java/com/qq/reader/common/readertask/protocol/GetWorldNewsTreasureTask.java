/*
 * Fetches treasure gift data for a book and reports it through a DataCallback. An inline listener
 * parses the response. Code 0 fills a WorldNewsTreasureData from the gift object and calls
 * onSuccess. Any other code calls onFailure with that code, and connection or parse errors call
 * onFailure with -99999. A null callback is allowed and receives nothing.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppUrlConfig;
import com.qq.reader.module.worldnews.treasure.WorldNewsTreasureData;
import com.qq.reader.utils.DataCallback;
import com.ixlefen.component.businesstask.ordinal.NetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;

import org.json.JSONException;
import org.json.JSONObject;

public class GetWorldNewsTreasureTask extends ReaderProtocolJSONTask {
    public GetWorldNewsTreasureTask(String bid, String limitFlag, final DataCallback<WorldNewsTreasureData> callback){
        // bid and limitFlag are appended as the bid and gid parameters, with no leading "?" added
        // here.
        mUrl = AppUrlConfig.WORLD_NEWS_TREASURE_URL +"bid=" + bid + "&gid=" + limitFlag;
        // The listener is assigned directly rather than through super(listener).
        mListener = new NetTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String responseStr, long responeCode) {
                try{
                    JSONObject json = new JSONObject(responseStr);
                    int code = json.optInt("code");
                    if (code == 0) {
                        JSONObject gift = json.optJSONObject("gift");
                        WorldNewsTreasureData data = new WorldNewsTreasureData();
                        data.setFromNick(gift.optString("fromNick"));
                        data.setCritNum(gift.optInt("critNum"));
                        data.setGiftCount(gift.optInt("giftCnt"));
                        data.setLimitDesc(gift.optString("limitDes"));
                        data.setFromIcon(gift.optString("fromIcon"));
                        data.setAuthorIcon(gift.optString("authorIcon"));
                        data.setType(gift.optInt("type"));
                        data.setBid(gift.optLong("bid"));
                        data.setTarget(gift.optString("target"));
                        data.setDiscount(gift.optInt("discount"));
                        data.setExpireDays(gift.optInt("expireDays"));
                        if (callback != null) {
                            callback.onSuccess(data, 0);
                        }
                    } else {
                        if (callback != null) {
                            // The server's non-zero code is passed through unchanged with an empty
                            // message, so callers can tell it apart from the -99999 used for
                            // transport and parse errors.
                            callback.onFailure("", code);
                        }
                    }

                } catch (JSONException e){
                    e.printStackTrace();
                    // Routes a parse failure through the same path as a connection error, so the
                    // callback sees -99999 in both cases.
                    onConnectionError(task, e);
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
                if (callback != null) {
                    callback.onFailure("", -99999);
                }
            }
        };
    }
}
