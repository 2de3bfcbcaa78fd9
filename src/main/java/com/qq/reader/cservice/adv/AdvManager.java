package com.qq.reader.cservice.adv;

import android.content.Context;

/**
 * The main tabs' hold on the operating ads: a tab marks its page as showing while it is resumed,
 * and asks for its ads once it has settled. The ads themselves and the pages' visibility are kept
 * by AdvertisementHandle.
 */
public class AdvManager {

    private static volatile AdvManager instance;

    private final Context context;

    private AdvManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AdvManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AdvManager.class) {
                if (instance == null) {
                    instance = new AdvManager(context);
                }
            }
        }
        return instance;
    }

    /** Marks tab page {@code page} as showing or not (the same page numbers as AdvertisementHandle). */
    public static void setState(int page, boolean visible) {
        AdvertisementHandle.setPageVisible(page, visible);
    }

    /**
     * Fetches the ads anew while a tab page is showing; when the server answers, the tabs read
     * their ads and red points again.
     */
    public void show() {
        for (int page = 0; page < 8; page++) {
            if (AdvertisementHandle.isPageVisible(page)) {
                AdvertisementHandle.getInstance(context).refreshAdvertisements();
                return;
            }
        }
    }
}
