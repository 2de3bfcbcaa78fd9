package com.ixlefen.cooperate.adsdk.model;

public enum LoginType {
    NOT_LOGIN, LOGIN_QQ, LOGIN_WX, LOGIN_OTHER
}
