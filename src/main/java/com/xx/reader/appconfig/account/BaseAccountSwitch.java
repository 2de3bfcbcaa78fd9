package com.xx.reader.appconfig.account;

/**
 * Base of the per-account stores (databases, caches): each registers itself with
 * AccountSwitchHandler when created and drops its account's data in onAccountSwitch.
 */
public abstract class BaseAccountSwitch implements IAccountSwitch {

    protected BaseAccountSwitch() {
        AccountSwitchHandler.getInstance().register(this);
    }

    @Override
    public void onAccountSwitch() {
    }
}
