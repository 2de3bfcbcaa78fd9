/*
 * Parses one fan-gift record: its name, pictures, time window, fan value needed, exchange count,
 * status and month discount. A null object leaves every field at its current value.
 */
package com.qq.reader.module.bookstore.qnative.item;

import org.json.JSONObject;

public class FansGiftInfoItem extends Item {

    public int giftId;

    public String name;

    public String desc;

    public int type;

    public long startTime;

    public long endTime;

    public long fansValue;

    public String outPicUrl;

    public int exchangeNum;

    public int status;

    /**
     * Stays false unless parseData finds a positive "isExclusive".
     */
    public boolean isExclusive = false;

    public String detailPicUrl;

    public int bid;
    //折扣描述
    public String monthDisDesc;
    //折扣数目
    public int discount;
    public int monthType;

    @Override
    public void parseData(JSONObject json) {
        if(json!=null) {
            // A missing "giftId" becomes -1 rather than 0, so an absent id can be told apart from
            // an id of 0.
            giftId = json.optInt("giftId",-1);
            name = json.optString("name");
            desc = json.optString("desc");
            type = json.optInt("type");
            startTime = json.optLong("startTime");
            endTime = json.optLong("endTime");
            fansValue = json.optLong("fansValue",0);
            outPicUrl = json.optString("outPicUrl");
            exchangeNum = json.optInt("exchangeNum",0);
            status = json.optInt("status");
            // Only a positive integer counts as exclusive: 1 gives true, while 0, a negative
            // number or a missing key gives false.
            isExclusive = (json.optInt("isExclusive")>0);
            detailPicUrl = json.optString("detailPicUrl");
            bid = json.optInt("bid");
            monthDisDesc = json.optString("monthDisDesc");
            monthType = json.optInt("monthType");
            // The discount is read from the nested "userLimit" object. Without that object,
            // discount keeps its previous value, which is 0 on a new item.
            JSONObject userLimit = json.optJSONObject("userLimit");
            if (userLimit != null) {
                discount = userLimit.optInt("discount");
            }

        }
    }



}
