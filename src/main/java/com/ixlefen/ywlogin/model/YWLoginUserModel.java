package com.ixlefen.ywlogin.model;

/** The account a sign-in returned. */
public class YWLoginUserModel {

    public String ywGuid;
    public String ywKey;

    @Override
    public String toString() {
        return "YWLoginUserModel{ywGuid=" + ywGuid + "}";
    }
}
