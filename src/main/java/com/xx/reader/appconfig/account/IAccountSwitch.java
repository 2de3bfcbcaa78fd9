package com.xx.reader.appconfig.account;

/** Something that holds data of the signed-in account and must drop it when the account changes. */
public interface IAccountSwitch {

    void onAccountSwitch();
}
