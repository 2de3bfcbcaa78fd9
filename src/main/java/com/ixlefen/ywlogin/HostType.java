package com.ixlefen.ywlogin;

/** Which sign-in server the SDK talks to: the test one (OAPTLOGIN) or the live one (PTLOGIN). */
public enum HostType {
    PTLOGIN("https://ptlogin.platform.example/"),
    OAPTLOGIN("https://oaptlogin.platform.example/");

    public final String host;

    HostType(String host) {
        this.host = host;
    }
}
