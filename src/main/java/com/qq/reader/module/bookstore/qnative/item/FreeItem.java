/*
 * Extends a book item with a time-limited discount read from the nested "discount" object. The
 * discount is a percentage-style number, where 100 means full price and 0 means free.
 * getDiscountValue and getDiscountText turn it into a number and a 折 label, and isInDiscountPeriod
 * checks the current time against the parsed begin and end times. jumpToDetail opens the book page
 * and passes on the book it was found from.
 */
package com.qq.reader.module.bookstore.qnative.item;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.common.utils.JumpActivityUtil;

import com.qq.reader.component.logger.Logger;

import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class FreeItem extends BookItem {
    protected String showPrice;
    protected String discount;

    protected String beginTime;

    protected String priority;
    protected String userGrade;

    protected String desc;
    private JSONObject discountObject;
    protected String endTime;
    /** The book whose page listed this one (0: none). */
    private long fromBid;

    @Override
    public String getDisplayPrice() {
        // A non-empty mPriceText set on the base item takes priority over the server's showPrice.
        if(!TextUtils.isEmpty(mPriceText)) {
            return mPriceText;
        }
        return showPrice;
    }

    public int getDiscountValue() {
        // Defaults to 100, meaning no discount, when discount is null or not an integer; the parse
        // error is logged. "85" gives 85.
        int d = 100;
        try {
            d = Integer.parseInt(discount);
        } catch (Exception e) {
            Logger.e("Err", e.getMessage());
        }
        return d;
    }

    public String getDiscountText() {
        // A non-empty mDiscountText on the base item is returned as is, skipping the formatting
        // below.
        if(!TextUtils.isEmpty(mDiscountText)) {
            return mDiscountText;
        }
        StringBuffer sb = new StringBuffer();
        // A null, blank or "0" discount is shown as 免费.
        if (discount == null || discount.trim().equalsIgnoreCase("") || discount.equalsIgnoreCase("0")) {
            sb.append("免费");
            return sb.toString();
        }

        // Below 10, the value is a fraction of one 折, e.g. "5" gives "0.5折". Exactly 100 yields
        // "". A trailing zero is dropped, so "80" gives "8折", while "85" gives "85折".
        if (Integer.valueOf(discount) < 10) {
            sb.append("0.");
            sb.append(discount);
            sb.append("折");
        } else if (Integer.valueOf(discount) == 100) {
            // 100 表示无折扣，不显示
        } else if (discount.endsWith("0") ) {
            sb.append(discount.substring(0,discount.length()-1));
            sb.append("折");
        } else {
            sb.append(discount);
            sb.append("折");
        }
        return sb.toString();
    }

    public boolean isInDiscountPeriod() {
        // beginTime is only assigned when discountObject exists, so checking discountObject first
        // in this && chain keeps beginTime from being read while still null.
        boolean isValid = (discountObject != null
                && discount != null && !discount.trim().equalsIgnoreCase("") && !beginTime.equalsIgnoreCase(""));
        if (isValid) {
            long current;
            long begin;
            long end;
            // Times are read as "yyyy-MM-dd HH:mm:ss" in the device's default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                current = System.currentTimeMillis();
                begin = sdf.parse(beginTime).getTime();
                end = sdf.parse(endTime).getTime();
                // Both bounds are exclusive: a current time exactly at begin or at end counts as
                // outside the period.
                if (current > begin && current < end) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                // An unparsable time, such as an empty endTime, means not in the discount period.
                return false;
            }
        }
        return false;
    }

    @Override
    public void parseData(JSONObject jsonObject) {
        super.parseData(jsonObject);
        discountObject = jsonObject.optJSONObject("discount");
        // Without a "discount" object, the discount fields keep their previous values, null on a
        // new item.
        if (discountObject != null) {
            beginTime = discountObject.optString("beginTime");
            endTime = discountObject.optString("endTime");
            desc = discountObject.optString("desc");
            priority = discountObject.optString("priority");
            userGrade = discountObject.optString("userGrade");
            discount = discountObject.optString("discount");
        }
        // showPrice comes from the top-level object, not from the discount object.
        showPrice = jsonObject.optString("showPrice");
    }

    public void setFromBid(long fromBid) {
        this.fromBid = fromBid;
    }

    /** Opens this book's detail page, telling it the book it was found from. */
    public void jumpToDetail(Activity activity) {
        Bundle extras = null;
        // Extras are only sent for a positive fromBid, so the default 0 sends none.
        if (fromBid > 0) {
            extras = new Bundle();
            extras.putLong("URL_BUILD_PERE_FROM_BID", fromBid);
        }
        // The base item's stat params are passed as JSON text, or null when the base has none.
        JumpActivityUtil.goBookDetail(activity, String.valueOf(getBookId()),
                getStatParams() == null ? null : getStatParams().toString(), extras, null);
    }
}
