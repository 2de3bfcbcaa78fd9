package com.xx.reader.appconfig.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.xx.reader.base.BaseApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The account whose data is on this device (its open id, "" for none), the folder of its books,
 * and the stores to tell when it changes.
 */
public class AccountSwitchHandler {

    private static final String PREF = "ACCOUNT_SWITCH";
    private static final String KEY_ACCOUNT = "current_account";
    private static final AccountSwitchHandler instance = new AccountSwitchHandler();

    private final List<IAccountSwitch> listeners = new ArrayList<>();

    public static AccountSwitchHandler getInstance() {
        return instance;
    }

    private static SharedPreferences prefs() {
        return BaseApplication.getInstance().getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    public static void saveCurrentAccount(String openId) {
        prefs().edit().putString(KEY_ACCOUNT, openId == null ? "" : openId).apply();
    }

    public static String getCurrentAccount() {
        return prefs().getString(KEY_ACCOUNT, "");
    }

    public void register(IAccountSwitch listener) {
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void unregister(IAccountSwitch listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /** Tells every registered store that the account changed. */
    public void notifyAccountChanged() {
        List<IAccountSwitch> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        for (IAccountSwitch listener : copy) {
            listener.onAccountSwitch();
        }
    }

    /** Signed out: back to no account, and the stores drop the old one's data. */
    public void reset() {
        saveCurrentAccount("");
        notifyAccountChanged();
    }

    /** The books folder of the current account, ending in a separator. */
    public String getBookDirPath() {
        String account = getCurrentAccount();
        String name = TextUtils.isEmpty(account) ? "guest" : Integer.toHexString(account.hashCode());
        File dir = new File(new File(BaseApplication.getInstance().getFilesDir(), "books"), name);
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }
}
