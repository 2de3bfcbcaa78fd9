/*
 * Static registry of the pay server's endpoints. initUrl picks the host by environment type and
 * clears the four order overrides. Each order getter returns its override when that is set and
 * non-empty, else host + "api/" + action; the other getters always build from the host. Overrides
 * set before a later initUrl are lost.
 */
package com.ixlefen.pay.core;

/**
 * The pay server's addresses for the chosen environment (YWPayCore.TYPE_*). The order urls can be
 * replaced by the ones the pay config answer gives.
 */
public class Urls {

    private static String host = "https://pay.platform.example/";
    private static String placeOrderUrl;
    private static String queryOrderUrl;
    private static String contractOrderUrl;
    private static String queryContractUrl;

    public static void initUrl(int urlType) {
        // Types 0 and 3 share one host and 1 has its own; every other value, 2 included, uses the
        // same host the field starts with.
        switch (urlType) {
            case 0:
            case 3:
                host = "https://oapay.platform.example/";
                break;
            case 1:
                host = "https://prepay.platform.example/";
                break;
            default:
                host = "https://pay.platform.example/";
                break;
        }
        placeOrderUrl = null;
        queryOrderUrl = null;
        contractOrderUrl = null;
        queryContractUrl = null;
    }

    private static String api(String action) {
        // No slash is added here because every host value already ends in one, so action payInfo
        // gives host + "api/payInfo".
        return host + "api/" + action;
    }

    private static String orOwn(String url, String action) {
        // An empty string counts as unset: after updatePlaceOrderUrl(""), getPlaceOrderUrl returns
        // host + "api/placeOrder".
        return url != null && url.length() > 0 ? url : api(action);
    }

    public static void updatePlaceOrderUrl(String url) {
        placeOrderUrl = url;
    }

    public static void updateQueryOrderUrl(String url) {
        queryOrderUrl = url;
    }

    public static void updateContractOrderUrl(String url) {
        contractOrderUrl = url;
    }

    public static void updateQueryContractUrl(String url) {
        queryContractUrl = url;
    }

    public static String getPlaceOrderUrl() {
        return orOwn(placeOrderUrl, "placeOrder");
    }

    public static String getQueryOrderUrl() {
        return orOwn(queryOrderUrl, "queryOrder");
    }

    public static String getContractOrderUrl() {
        return orOwn(contractOrderUrl, "contractOrder");
    }

    public static String getQueryContractUrl() {
        return orOwn(queryContractUrl, "queryContract");
    }

    public static String getActivityConfigUrl() {
        return api("activityConfig");
    }

    public static String getCloseScoreUrl() {
        return api("closeScoreOrder");
    }

    public static String getConfirmPay() {
        return api("confirmPay");
    }

    public static String getDeleteContractUrl() {
        return api("deleteContract");
    }

    public static String getDeleteQuickPayContractUrl() {
        return api("deleteQuickPayContract");
    }

    public static String getQueryQuickPayContractUrl() {
        return api("queryQuickPayContract");
    }

    public static String getPayConfigUrl() {
        return api("payConfig");
    }

    public static String getPayInfoUrl() {
        return api("payInfo");
    }

    public static String getScoreOrderUrl() {
        return api("scoreOrder");
    }
}
