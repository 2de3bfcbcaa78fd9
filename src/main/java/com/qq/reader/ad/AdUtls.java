/*
 * Splash-ad helpers built on ad position 20 of AdManager, plus a channel check. getSplashConfig
 * reads that position's JSON properties and picks a show frequency in seconds by splash type. For
 * a start splash it also requires that enough time has passed since the last show. preloadAd uses
 * getSplashConfig as a gate before fetching the position. reportChannelIfChanged queues a task
 * that saves the tracker's web user agent when it differs from the stored one.
 */
package com.qq.reader.ad;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.qq.reader.appconfig.Config;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderShortTask;
import com.ixlefen.component.tracker.AndroidTracker;
import com.ixlefen.cooperate.adsdk.core.AdManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description: 广告工具类
 */
public class AdUtls {

     /**
      * Plain multiplication with no overflow check, for example 30 seconds gives 30000 ms.
      */
     public static long toMillis(long seconds) {
          return seconds * 1000L;
     }

     @Nullable
     public static JSONObject getSplashConfig(String splashType ) {
          long showFrequency = 0L;
          JSONObject positionProperties=null;
          String positionPropertiesStr = AdManager.getInstance().getPositionProperties(20L, true);
          if (TextUtils.isEmpty(positionPropertiesStr)) {
               return null;
          }

          try {
               positionProperties = new JSONObject(positionPropertiesStr);
               // If parsing fails, showFrequency stays 0, so the check below returns null.
               if (splashType.equals("START_SPLASH")) {
                    showFrequency = positionProperties.optLong("showFrequency", 0);
               } else if (splashType.equals("HOME_SPLASH")) {
                    showFrequency = positionProperties.optLong("showFrequencyOfHome", 0);
               }
          } catch (JSONException e) {
               e.printStackTrace();
          }

          // A frequency of zero or less turns the splash off.
          if (showFrequency <= 0) {
               return null;
          }

          if (splashType.equals("START_SPLASH")) {
               // Example: frequency 60 gives 60000 ms; 45000 ms after the last show returns null,
               // and from 60000 ms on the properties are returned.
               long intervalSplash = toMillis(showFrequency);
               long lastShowTime = Config.GDTSharedConfig.getSplashLastShowTime();
               long nowTime = System.currentTimeMillis();
               long interval = nowTime - lastShowTime;
               if (interval >= intervalSplash) {
                    return positionProperties;
               } else {
                    return null;
               }
          } else {
               // A home splash needs only a positive frequency and has no time check.
               return positionProperties;
          }
     }


     /**
      * Loads the splash ad position (20) ahead into the ad manager's cache when the splash of this type
      * (see getSplashConfig) may show now, so that showing it does not wait for the database.
      */
     public static void preloadAd(String splashType) {
          if (getSplashConfig(splashType) == null) {
               return;
          }
          // The fetched bean is ignored by this callback.
          AdManager.getInstance().fetchAdPosition(20L, true, adPositionBean -> {
          });
     }

     public static void reportChannelIfChanged() {
          ReaderShortTask asyncTask = new ReaderShortTask() {

               @Override
               public void run() {
                    super.run();
                    String channel = AndroidTracker.getWebUserAgent(ReaderApplication.getApplicationImp());
                    String sysChannel = Config.SysConfig.getWebUserAgent();
                    // An empty tracker value never overwrites the stored one, and equal values
                    // cause no write.
                    if (!TextUtils.isEmpty(channel) && !channel.equals(sysChannel)) {
                         Config.SysConfig.setWebUserAgent(channel);
                    }
               }
          };
          // Only queues the task, so the check and any write happen after this method returns.
          ReaderTaskHandler.getInstance().addTask(asyncTask);
     }
}
