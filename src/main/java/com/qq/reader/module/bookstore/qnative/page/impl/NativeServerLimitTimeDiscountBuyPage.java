package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * The limit-time discount buy page: a server page whose event list the screen showing it sends
 * to the bookstore's fragments (BROADCAST_ACTION_FRAGMENT_NOTIFY, EXTRA_PARAM_KEY_EVENT_LIST)
 * once the page is loaded.
 */
public class NativeServerLimitTimeDiscountBuyPage extends NativeServerPage {
    /** The page's events, as the fragments are told of them. */
    public ArrayList<String> eventList = new ArrayList<>();

    public NativeServerLimitTimeDiscountBuyPage(Bundle bundle) {
        super(bundle);
    }
}
