/*
 * Turns a coupon JSON response into two fresh list models and posts one of them to a handler. The
 * two lists are all coupons from "couponList" and today's coupons from "couponListToday". An
 * optional book recommendation from "recinfo" is attached to the all-coupons model, and only that
 * model is sent. Today's list is kept only in its field. An account switch drops both models under
 * a class-level lock.
 */
package com.qq.reader.module.bookshelf;

import android.os.Message;

import com.qq.reader.module.bookshelf.model.BookShelfCouponInfoModel;
import com.qq.reader.module.bookshelf.model.BookShelfRecInfo;
import com.qq.reader.module.bookshelf.model.BookShelfTotalCouponInfoModel;
import com.tencent.util.WeakReferenceHandler;
import com.xx.reader.appconfig.account.BaseAccountSwitch;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 书架卡券信息
 */
public class BookShelfCouponInfoController extends BaseAccountSwitch {

    /**
     * 卡券接口缓存30分钟
     */
    private final long cacheDurationMillis = 1 * 30 * 60 * 1000;

    /**
     * 上次获取时间
     */
    private long lastFetchTime = 0;

    /**
     * Replaced by each successful parse, holds the recommendation and is the object posted to the
     * handler; null after an account switch.
     */
    private BookShelfTotalCouponInfoModel couponList;
    /**
     * Filled from "couponListToday" with the extra qurl value per entry; never posted, and null
     * after an account switch.
     */
    private BookShelfTotalCouponInfoModel todayCouponList;

    /**
     * A null JSON object returns at once and leaves the previous models in place; otherwise both
     * models are always replaced, even when every key is absent.
     */
    final void parseCouponResponse(JSONObject mJsonObj, String str, WeakReferenceHandler handler) {
        if (mJsonObj == null) return;
        // Both new models get the same source string, so a later reader can tell which request
        // produced them.
        couponList = new BookShelfTotalCouponInfoModel();
        todayCouponList = new BookShelfTotalCouponInfoModel();

        couponList.c(str);
        todayCouponList.c(str);
        //couponList 卡券信息
        ArrayList<BookShelfCouponInfoModel> tempCouponList = new ArrayList<>();
        JSONArray couponArray = mJsonObj.optJSONArray("couponList");
        // A missing or empty array leaves the list empty, and non-object elements are skipped
        // because optJSONObject returns null for them. Missing keys become "" for strings and 0
        // for int and long values.
        if (couponArray != null && couponArray.length() > 0) {
            for (int i = 0; i < couponArray.length(); i++) {
                JSONObject couponObject = couponArray.optJSONObject(i);
                if (couponObject != null) {
                    BookShelfCouponInfoModel bookShelfCouponInfoModel = new BookShelfCouponInfoModel();
                    bookShelfCouponInfoModel.f(couponObject.optString("bookCouponText"));
                    bookShelfCouponInfoModel.g(couponObject.optString("bookCouponTextGrid"));
                    bookShelfCouponInfoModel.i(couponObject.optString("bookCouponTypeName"));
                    bookShelfCouponInfoModel.h(couponObject.optInt("bookCouponType"));
                    bookShelfCouponInfoModel.e(couponObject.optLong("bookCouponStartTime"));
                    bookShelfCouponInfoModel.d(couponObject.optLong("bookCouponEndTime"));
                    bookShelfCouponInfoModel.a(couponObject.optString("bookId"));
                    bookShelfCouponInfoModel.c(couponObject.optString("title"));
                    bookShelfCouponInfoModel.b(couponObject.optString("bookCouponTextPopup"));
                    tempCouponList.add(bookShelfCouponInfoModel);
                }
            }
        }
        // Set even when empty, so an old coupon list never survives a new response.
        couponList.a(tempCouponList);

        //tempCouponTodayList 今日卡券信息
        ArrayList<BookShelfCouponInfoModel> tempCouponTodayList = new ArrayList<>();
        JSONArray couponTodayArray = mJsonObj.optJSONArray("couponListToday");
        if (couponTodayArray != null && couponTodayArray.length() > 0) {
            for (int i = 0; i < couponTodayArray.length(); i++) {
                JSONObject couponObject = couponTodayArray.optJSONObject(i);
                if (couponObject != null) {
                    BookShelfCouponInfoModel bookShelfCouponInfoModel = new BookShelfCouponInfoModel();
                    bookShelfCouponInfoModel.f(couponObject.optString("bookCouponText"));
                    bookShelfCouponInfoModel.g(couponObject.optString("bookCouponTextGrid"));
                    bookShelfCouponInfoModel.i(couponObject.optString("bookCouponTypeName"));
                    bookShelfCouponInfoModel.h(couponObject.optInt("bookCouponType"));
                    bookShelfCouponInfoModel.e(couponObject.optLong("bookCouponStartTime"));
                    bookShelfCouponInfoModel.d(couponObject.optLong("bookCouponEndTime"));
                    bookShelfCouponInfoModel.a(couponObject.optString("bookId"));
                    bookShelfCouponInfoModel.c(couponObject.optString("title"));
                    bookShelfCouponInfoModel.b(couponObject.optString("bookCouponTextPopup"));
                    // The only field read here that the all-coupons loop does not read.
                    bookShelfCouponInfoModel.j(couponObject.optString("qurl"));
                    tempCouponTodayList.add(bookShelfCouponInfoModel);
                }
            }
        }
        todayCouponList.a(tempCouponTodayList);

        //bookShelfRecInfo 书籍推荐信息
        BookShelfRecInfo recInfo = null;
        JSONObject recInfoObject = mJsonObj.optJSONObject("recinfo");
        // Without "recinfo" the recommendation stays null, so the new model carries none; when
        // present it also records the source string.
        if (recInfoObject != null) {
            recInfo = new BookShelfRecInfo();
            recInfo.c(recInfoObject.optString("recText"));
            recInfo.b(recInfoObject.optString("bookName"));
            recInfo.a(recInfoObject.optString("bookId"));
            recInfo.d(str);
        }
        couponList.b(recInfo);

        // Message code 8024 carries couponList; with no handler the fields are still updated but
        // no one is notified.
        if (handler != null) {
            Message msg = Message.obtain();
            msg.what = 8024;
            msg.obj = couponList;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onAccountSwitch() {
        // Locks on the class object, so every instance shares this lock.
        synchronized (BookShelfCouponInfoController.class) {
            todayCouponList = null;
            couponList = null;
        }
    }
}
