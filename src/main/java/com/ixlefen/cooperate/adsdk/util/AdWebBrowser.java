/*
 * Holds a replaceable implementation of a browser interface that declares no methods;
 * setBrowserImp swaps it.
 */
package com.ixlefen.cooperate.adsdk.util;

public class AdWebBrowser {

    private static WebBrowserImp browserImp = new WebBrowserImp() {
    };

    public static void setBrowserImp(WebBrowserImp imp) {
        browserImp = imp;
    }

    public interface WebBrowserImp {
    }
}
