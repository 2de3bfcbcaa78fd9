/*
 * Requests the list of coupons for a purchase. The constructor stores the book id, cost, type and
 * an optional list of chapter ids, and sets the coupon purchase list URL. getRequestContent builds
 * the JSON body, which the overrides send as a POST of application/json, and results go to the
 * listener given to the superclass.
 */
package com.xx.reader.chapter.task;

import com.xx.reader.appconfig.ServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetCouponListTask extends ReaderProtocolJSONTask {
    private String cbid;
    private List<Long> ccids;
    private int cost;
    private int type;

    public GetCouponListTask(String cbid, int cost, List<Long> ccids, int type, ReaderJSONNetTaskListener listener) {
        super(listener);
        this.cbid = cbid;
        this.ccids = ccids;
        this.cost = cost;
        this.type = type;
        this.mUrl = ServerUrl.Purchase.couponPurchaseListUrl;
    }

    @Override
    protected String getRequestContent() {
        JSONObject contentObj = new JSONObject();
        try {
            contentObj.put("cbid", this.cbid);
            contentObj.put("cost", this.cost);
            contentObj.put("type", this.type);
            // ccids is left out when it is null, and a list such as [101, 102] becomes the JSON
            // array [101,102]. If an exception occurs while the body is built, the keys added so
            // far are still returned.
            if (this.ccids != null) {
                JSONArray jsonArray = new JSONArray(this.ccids);
                contentObj.put("ccids", jsonArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentObj.toString();
    }

    @Override
    public String getRequestMethod() {
        return "POST";
    }

    @Override
    public String getContentType() {
        return "application/json";
    }
}
