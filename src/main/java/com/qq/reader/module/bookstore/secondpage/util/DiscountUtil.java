/*
 * Helpers for a discount-only book list. One adds a cateType=6 query parameter to a URL unless the
 * text cateType already appears in it. The others check that book items carry both a discount text
 * and a discount tag, and allItemsValid stops at the first item that lacks either.
 */
package com.qq.reader.module.bookstore.secondpage.util;

import android.text.TextUtils;

import com.qq.reader.module.bookstore.qnative.item.BookItem;

import java.util.List;

/**
 * 优惠专享工具
 */
public class DiscountUtil {

    /**
     * url追加类型6
     */
    public static String appendCateType(String fixUrl) {
        if (TextUtils.isEmpty(fixUrl)) {
            return "";
        }
        // Any occurrence of the substring cateType, even inside another parameter name or the
        // path, returns the URL unchanged.
        if (fixUrl.contains("cateType")) {
            return fixUrl;
        } else {
            StringBuilder newUrl = new StringBuilder(fixUrl);
            // The separator depends on an existing query: "a/b?x=1" becomes "a/b?x=1&cateType=6",
            // and "a/b" becomes "a/b?cateType=6".
            if (fixUrl.contains("?")) {
                newUrl.append("&");
            } else {
                newUrl.append("?");
            }
            newUrl.append("cateType").append("=").append(6);
            return newUrl.toString();
        }
    }

    /**
     * 是否为合法类型
     */
    public static boolean isValidItem(BookItem item) {
        if (item == null) {
            return false;
        }
        if (TextUtils.isEmpty(item.getDiscountText()) || TextUtils.isEmpty(item.getDiscountTag())) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 所有的item是否都合法
     */
    public static boolean allItemsValid(List<BookItem> bookItems) {
        // A null list throws when its size is read, and an empty list yields true.
        int size = bookItems.size();
        for (int i = 0; i < size; i++) {
            if (!isValidItem(bookItems.get(i))) {
                return false;
            }
        }
        return true;
    }
}
