/*
 * Decides which pages and content categories stay visible in younger mode. Both checks read
 * position "204272", take the first advertisement of type "3" and treat its extra info as a
 * comma-separated list of allowed ids. With no such advertisement, or an empty list, everything is
 * allowed. Two static tables map fragment class names and category labels to their ids.
 */
package com.qq.reader.utils;

import android.text.TextUtils;

import com.qq.reader.activity.BookShelfFragment;
import com.qq.reader.bookstore.fragment.NativeBookStoreStackFragment;
import com.qq.reader.cservice.adv.Advertisement;
import com.qq.reader.cservice.adv.AdvertisementHandle;
import com.xx.reader.ReaderApplication;

import java.util.HashMap;
import java.util.List;

public class YoungerModeControlUtil {

    private static HashMap<String, String> fragmentIds = new HashMap<String, String>();

    static {
        fragmentIds.put(BookShelfFragment.class.getName(), "400001");
        fragmentIds.put(NativeBookStoreStackFragment.class.getName(), "400003");
    }

    private static HashMap<String, String> categoryIds = new HashMap<String, String>();

    static {
        categoryIds.put("书籍", "300001");
        categoryIds.put("漫画", "300002");
        categoryIds.put("听书", "300003");
        categoryIds.put("书单", "300004");
    }

    /**
     * Whether the page or tab with this id (a feed tab id, or an id of fragmentIds) may show in the
     * younger mode: allowed when position "204272" has no type "3" advertisement, its ext info is
     * empty, or the ext info lists the id.
     */
    public static boolean isAllowed(String id) {
        List<Advertisement> ads = AdvertisementHandle.getInstance(ReaderApplication.getApplicationImp()).getAdvertisements("204272");
        if (ads == null || ads.size() < 1)
            return true;
        Advertisement ad = null;
        for (int i = 0; i < ads.size(); i++) {
            Advertisement tempAD = ads.get(i);
            // Only the first type "3" advertisement counts; later ones are ignored.
            if (tempAD.getType().equals("3")) {
                ad = tempAD;
                break;
            }
        }
        if (ad == null || TextUtils.isEmpty(ad.getExtraInfo())) {
            return true;
        }
        // Ids are compared exactly, without trimming, so "400001, 400003" allows "400001" but not
        // "400003".
        for (String allowed : ad.getExtraInfo().split(",")) {
            if (allowed.equals(id))
                return true;
        }
        return false;
    }

    public static boolean isCategoryAllowed(String category) {
        // Labels missing from categoryIds are allowed without reading any advertisement.
        if (!categoryIds.containsKey(category)) {
            return true;
        }

        List<Advertisement> ads = AdvertisementHandle.getInstance(ReaderApplication.getApplicationImp()).getAdvertisements("204272");
        if (ads == null || ads.size() < 1)
            return true;
        Advertisement ad = null;
        for (int i = 0; i < ads.size(); i++) {
            Advertisement tempAD = ads.get(i);
            if (tempAD.getType().equals("3")) {
                ad = tempAD;
                break;
            }
        }
        if (ad == null) {
            return true;
        }
        String idsstr = ad.getExtraInfo();
        if (TextUtils.isEmpty(idsstr)) {
            return true;
        }
        String[] ids = idsstr.split(",");
        if (ids == null || ids.length < 1) {
            return true;
        }
        // Example: "漫画" maps to "300002"; extra info "300001,400001" has no match, so the method
        // returns false.
        String cateryid = categoryIds.get(category);
        for (int i = 0; i < ids.length; i++) {
            if (ids[i].equals(cateryid))
                return true;
        }
        return false;

    }
}
