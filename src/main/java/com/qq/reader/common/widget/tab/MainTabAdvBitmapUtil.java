/*
 * Checks whether the advertisement list for one slot has artwork for all three main tabs. It also
 * downloads a tab's normal and selected images and saves them into two folders under the app root,
 * one file per tab type. The save loads both images synchronously and then writes them, and
 * SaveTabBitmapsTask wraps it as a task.
 */
package com.qq.reader.common.widget.tab;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.qq.reader.common.Init;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.adv.Advertisement;
import com.qq.reader.cservice.adv.AdvertisementHandle;
import com.xx.reader.ReaderApplication;
import com.xx.reader.common.Constant;
import com.ixlefen.baseutil.YWBitmapUtil;
import com.ixlefen.component.imageloader.YWImageLoader;

import java.util.List;

public class MainTabAdvBitmapUtil {
    /**
     * Saved files are named by the tab type number alone, e.g. type 2 is written to normalImageDir
     * + "2" and selectedImageDir + "2".
     */
    public static final String normalImageDir = Constant.rootDir + "tabImageAdv/normal/";
    public static final String selectedImageDir = Constant.rootDir + "tabImageAdv/selected/";
    public static boolean isTabAdvComplete(){
        List<Advertisement> advertisements = AdvertisementHandle.getInstance(ReaderApplication.getApplicationImp()).getAdvertisements("204910");

        // It needs more than two ads, and at least three of them must have one of the three
        // titles. Each match adds one, so a title that appears twice is counted twice.
        if(advertisements.size() > 2){
            int isAllHave = 0;
            for (Advertisement advertisement : advertisements){
                if(TextUtils.equals(advertisement.getTitle(), "书架")
                || TextUtils.equals(advertisement.getTitle(), "精选")
                || TextUtils.equals(advertisement.getTitle(), "我的")){
                    isAllHave++;
                }
            }
            if(isAllHave >= 3){
                return true;
            }
        }
        return false;
    }


    /**
     * Both bitmaps are loaded before either is written. The path depends only on the type, so a
     * later call with the same type writes to the same two paths.
     */
    static void saveTabBitmaps(int type, String normalUrl, String selectedUrl) {
        Logger.d("MainTabAdvBitmapUtil", "saveTempBitmaps() called with: type = [" + type + "],  normalUrl = [" + normalUrl + "], selectedUrl = [" + selectedUrl + "]", true);
        Bitmap normalBitmap = YWImageLoader.getBitmap(Init.applicationContext, normalUrl);
        Bitmap selectedBitmap = YWImageLoader.getBitmap(Init.applicationContext, selectedUrl);
        YWBitmapUtil.saveBitmap(normalBitmap, normalImageDir + type, 100);// 100是质量
        YWBitmapUtil.saveBitmap(selectedBitmap, selectedImageDir + type, 100);
    }
}
