package com.qq.reader.bookstore.disable;

import android.content.Context;
import android.content.SharedPreferences;

import com.xx.reader.ReaderApplication;

/**
 * Whether the book store is switched off on this device (a switch kept in the app's preferences).
 * While it is off, the book stack shows the fixed tabs of DISABLED_TABS_FILE (an asset) and its
 * plain page instead of the server's.
 */
public class BookStoreDisableManager {
    public static final String DISABLED_TABS_FILE = "bookstore_disabled_tabs.json";
    private static final String PREFS = "bookstore_disable";
    private static final String KEY_DISABLED = "disabled";
    private static volatile BookStoreDisableManager instance;

    public static BookStoreDisableManager getInstance() {
        if (instance == null) {
            synchronized (BookStoreDisableManager.class) {
                if (instance == null) {
                    instance = new BookStoreDisableManager();
                }
            }
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return ReaderApplication.getApplicationImp().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isDisabled() {
        return prefs().getBoolean(KEY_DISABLED, false);
    }

    public boolean isBookStoreDisabled() {
        return isDisabled();
    }

    public void setDisabled(boolean disabled) {
        prefs().edit().putBoolean(KEY_DISABLED, disabled).apply();
    }
}
