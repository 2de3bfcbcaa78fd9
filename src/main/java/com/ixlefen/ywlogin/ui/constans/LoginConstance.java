package com.ixlefen.ywlogin.ui.constans;

/** Keys of the result the YW account login page returns. */
public class LoginConstance {
    public static final String YWKEY = "ywkey";
    public static final String YWGUID = "ywguid";
}
