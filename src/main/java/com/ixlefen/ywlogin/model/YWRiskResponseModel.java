package com.ixlefen.ywlogin.model;

/** A risk check the server asks for before it goes on. */
public class YWRiskResponseModel {

    public String banId;
    public String sessionKey;
    public int nextAction;
}
