/*
 * Holds a static AdImageloaderImp, an empty interface, defaulting to an anonymous instance;
 * setImageloaderImp replaces it.
 */
package com.ixlefen.cooperate.adsdk.imageloader;

public class AdImageloader {

    private static AdImageloaderImp imageloaderImp = new AdImageloaderImp() {


    };

    public static void setImageloaderImp(AdImageloaderImp imageloaderImp) {
        AdImageloader.imageloaderImp = imageloaderImp;
    }

    public interface AdImageloaderImp {

    }

}
