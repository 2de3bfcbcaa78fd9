package com.ixlefen.ywlogin.model;

/** The answers to a risk check (captcha ticket, slider values) sent again with a request. */
public class YWRiskRequestModel {

    public String banId;
    public String sessionKey;
    public String captchaTicket;
    public String captchaRandStr;
    public String challenge;
    public String validate;
    public String seccode;
}
