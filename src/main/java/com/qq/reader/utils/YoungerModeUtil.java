/*
 * Manages teenager mode for the logged-in user. The per-user status is kept in Config.UserConfig,
 * refreshed from YWLogin, and changed through TeenagerHelper screens. Both screens get the same
 * ContentValues bundle of credentials, current status, colours and description texts. They report
 * back through updateTeenagerStatus and the caller's IReturnYoungerModeCallback.
 * updateTeenagerStatus is the single write path: it stores the value, flags pages for refresh and
 * broadcasts when the mode moves to or from 0, then syncs ads and the time-limit controller. A tip
 * dialog is offered only while the mode is off, gated by a showLimit value read from ad config.
 */
package com.qq.reader.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.qq.reader.activity.YoungerLawActivity;
import com.qq.reader.appconfig.Config;
import com.qq.reader.common.log.QRLogger;
import com.qq.reader.common.utils.NightModeUtil;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.adv.Advertisement;
import com.qq.reader.cservice.adv.AdvertisementHandle;
import com.qq.reader.login.client.api.define.LoginConfig;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.login.client.api.model.LoginUser;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.YoungerModeTipDialog;
import com.qq.reader.view.dialog.Base4TabDialog;
import com.tencent.qmethod.pandoraex.monitor.RelationBootMonitor;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.xx.reader.appconfig.ServerUrl;
import com.ixlefen.baseutil.YWTimeUtil;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.cooperate.adsdk.YWMediationAds;
import com.ixlefen.ywlogin.YWLogin;
import com.ixlefen.ywlogin.callbacks.DefaultYWCallback;
import com.ixlefen.ywlogin.model.YWTeenagerStatusModel;
import com.ixlefen.ywlogin.ui.teenager.TeenagerCallBack;
import com.ixlefen.ywlogin.ui.teenager.TeenagerCallBackImpl;
import com.ixlefen.ywlogin.ui.teenager.TeenagerHelper;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class YoungerModeUtil {
  /**
   * When showLimit is 7, canShowYoungModeTipDialog2 allows the tip dialog only while this is
   * false.
   */
  public static boolean hasShownTipDialog;

  /**
   * Builds the agreement text that showYoungerModeSettings hands to the settings screen through
   * buildAgreement: the software agreement link, a newline, then the child agreement link, each
   * made clickable by createLinkSpan.
   */
  private static SpannableStringBuilder buildAgreementSpan() {
    SpannableStringBuilder spannable;
    SpannableString agreement;
    spannable = new SpannableStringBuilder();
    agreement =
        createLinkSpan(
            ReaderApplication.getApplicationImp().getString(R.string.user_protocol_server),
            ServerUrl.H5.softwareAgreementUrl);
    spannable.append(agreement);

    // The newline is appended as plain text after the first span is in place; because that span is
    // exclusive at both ends, the newline is not part of the link.
    spannable.append(new SpannableString("\n"));

    agreement =
        createLinkSpan(
            ReaderApplication.getApplicationImp().getString(R.string.user_younger_law),
            ServerUrl.H5.childAgreementUrl);
    spannable.append(agreement);
    return spannable;
  }

  /**
   * Marks the whole of text as one clickable link. A click opens YoungerLawActivity with url
   * passed in the "com.xx.reader.WebContent" extra, and the link is drawn in a fixed blue with no
   * underline.
   */
  private static SpannableString createLinkSpan(final String text, final String url) {
    SpannableString linkSpanString, sp;
    sp = new SpannableString(text);
    linkSpanString =
        sp;
    linkSpanString.setSpan(
        new ClickableSpan() {
          @Override
          public void onClick(@NonNull View widget) {
            Intent intent = new Intent();
            intent.setClass(widget.getContext(), YoungerLawActivity.class);
            intent.putExtra("com.xx.reader.WebContent", url);
            widget.getContext().startActivity(intent);
            // The click is tracked only after the activity start has been requested.
            EventTrackAgent.onClick(widget);
          }

          @Override
          public void updateDrawState(@NonNull TextPaint ds) {
            ds.setColor(Color.parseColor("#61A8E1"));
            ds.setUnderlineText(false);
          }
        },
        0,
        linkSpanString.length(),
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    return linkSpanString;
  }

  /**
   * Chooses by the ad-config showLimit value. 0 allows the tip once per calendar day: a last show
   * at 23:59 followed by a check at 00:01 counts as a new day, so the result is true. 2 always
   * allows it, and 7 allows it only while hasShownTipDialog is false. Any other value, including
   * -1 when the config is absent, returns false. The last-show time is only read here, not
   * written.
   */
  private static boolean canShowYoungModeTipDialog2() {
    long lastShowTime = Config.UserConfig.getYoungerModeTipLastShowTime();
    long now = System.currentTimeMillis();
    int type = getShowLimitFromAd();
    Logger.d("YoungerModeUtil",
        "canShowYoungModeTipDialog() : " + lastShowTime + "(lastShowTime) , " + now + "(now) , " + type + "(type) ");
    if (type == 0) {
      if (!YWTimeUtil.isSameDayMillis(lastShowTime, now)) {
        return true;
      }
    } else if (type == 2) {
      return true;
    } else if (type == 7) {
      if (!hasShownTipDialog) {
        return true;
      }
    }
    return false;
  }

  /**
   * Result of fetchTeenagerStatus: onSuccess comes after the fetched status is stored, and
   * onError2 gets the error message.
   */
  public interface GetYoungerModeCallback {
    void onSuccess();

    void onError2(String str);
  }

  /**
   * Sends the password check with the current user's ID and login key. When no user is logged in,
   * nothing is sent and callback is never called.
   */
  public static void checkTeenagerPassword(String pwd, DefaultYWCallback callback) {
    LoginUser user = LoginManager.getLoginUser();
    if (user != null) {
      String ywGUID = user.getUserId();
      String ywKey = LoginConfig.getLoginKey();
      YWLogin.checkTeenagerPwd(ywGUID, ywKey, pwd, callback);
    }
  }

  /**
   * Opens the close-password flow with the same info bundle that showYoungerModeSettings builds.
   * It checks only for a null user, not isLogin. With no user, nothing opens and callback is not
   * called.
   */
  public static void closeYoungerMode(
      final Activity activity, final IReturnYoungerModeCallback callback) {
    LoginUser user = LoginManager.getLoginUser();
    if (user != null) {
      String ywGUID = user.getUserId();
      String ywKey = LoginConfig.getLoginKey();
      ContentValues info = new ContentValues();
      info.put("ywguid", ywGUID);
      info.put("ywkey", ywKey);
      info.put("teenagerStatus", getTeenagerStatus());
      info.put("themeNormalColor", "#F05654");
      info.put("disableColor", "#F7B1B0");
      info.put("teenagerUnopenedDesc", getUnopenedDesc());
      info.put("teenagerOpenedDesc", getOpenedDesc());
      info.put("darkMode", NightModeUtil.isDarkMode());
      TeenagerHelper.closePasswordMode(activity, info,
          new TeenagerCallBackImpl() {

            // The new status is stored first, then counted: only 0 ("close") and 1 ("open") are
            // reported to RDM, so any other status is stored without a stat.
            @Override
            public void onTeenagerStatusChanged(int status) {
              updateTeenagerStatus(status);
              HashMap<String, String> params = new HashMap<>();
              if (status == 0) {
                params.put("action", "close");
                RDM.stat("event_youth", params, ReaderApplication.getApplicationImp());
              } else if (status == 1) {
                params.put("action", "open");
                RDM.stat("event_youth", params, ReaderApplication.getApplicationImp());
              }
            }

            @Override
            public void onTeenagerBack(int teenagerStatus) {
              int status;
              status = teenagerStatus;
              if (callback != null) {
                callback.onResult(status);
              }
            }
          });
    }
  }

  // Reads the tip dialog's show limit from the config carried by ad position 204899; -1 when absent.
  private static int getShowLimitFromAd() {
    List<Advertisement> ads = AdvertisementHandle.getInstance(
        ReaderApplication.getApplicationImp()).getAdvertisements("204899");
    // Only the first ad's extraInfo is read. A missing list, an empty extraInfo, malformed JSON or
    // a missing key all leave -1. For example, extraInfo {"showLimit":2} yields 2.
    int type = -1;
    String extraInfo;
    if (ads != null && ads.size() > 0 && !TextUtils.isEmpty(extraInfo = ads.get(0).getExtraInfo())) {
      try {
        type = new JSONObject(extraInfo).optInt("showLimit", -1);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return type;
  }

  /**
   * Returns 0 when nobody is logged in or there is no user object. Otherwise it returns the stored
   * value for that user ID, so each account keeps its own status.
   */
  public static int getTeenagerStatus() {
    int teenagerStatus;
    if (!LoginManager.isLogin()) {
      return 0;
    }
    LoginUser user = LoginManager.getLoginUser();
    if (user == null) {
      return 0;
    }
    String ywGUID = user.getUserId();
    teenagerStatus = Config.UserConfig.getTeenagerStatus(
        ReaderApplication.getApplicationImp(), ywGUID);
    return teenagerStatus;
  }

  /**
   * Asks YWLogin for the current status; with no logged-in user, no request is made and callback
   * is never called.
   */
  public static void fetchTeenagerStatus(final GetYoungerModeCallback callback) {
    LoginUser user = LoginManager.getLoginUser();
    if (user != null) {
      String ywGUID = user.getUserId();
      String ywKey = LoginConfig.getLoginKey();
      YWLogin.getTeenagerStatus(ywGUID, ywKey, new DefaultYWCallback() {

        @Override
        public void onTeenagerStatus(@NonNull YWTeenagerStatusModel status) {
          super.onTeenagerStatus(status);
          // Storing comes before the isYoungerModeOn check, because that check reads the stored
          // value; the stat therefore reflects the fetched status.
          YoungerModeUtil.updateTeenagerStatus(status.status);
          QRLogger.log("younger mode*" + status.status);
          if (YoungerModeUtil.isYoungerModeOn()) {
            RDM.stat("active_youthmodel", null, ReaderApplication.getApplicationImp());
          }
          if (callback != null) {
            callback.onSuccess();
          }
        }

        @Override
        public void onError(int errorCode, @NonNull String errorMsg) {
          super.onError(errorCode, errorMsg);
          QRLogger.log(errorMsg);
          if (callback != null) {
            callback.onError2(errorMsg);
          }
        }
      });
    }
  }

  /**
   * Text for the settings screen while the mode is off. The daily minute limit is read from
   * YoungerModeTimeLimitController each time the string is built, so it tracks the controller's
   * current value.
   */
  private static String getUnopenedDesc() {
    return "在青少年模式中，我们精选了一批适合青少年读者阅读的优质内容。\n"
        + "\n"
        + "开启青少年模式，需先设置独立密码，如忘记密码可通过申诉重置密码。\n"
        + "\n"
        + "青少年模式是为促进青少年健康成长做出的一次尝试，我们优先针对核心场景进行了优化，也将致力于优化更多场景。\n"
        + "\n"
        + "每日晚22:00至次日早8:00无法使用本App。\n"
        + "\n"
        + "每日累计使用时长超过"
        + YoungerModeTimeLimitController.Companion.getInstance()
        .getDailyLimitMinutes()
        + "分钟，需要输入监护密码才能使用。";
  }

  /**
   * Same text as getUnopenedDesc minus the paragraph about setting a password, for when the mode
   * is already on.
   */
  private static String getOpenedDesc() {
    return "在青少年模式中，我们精选了一批适合青少年读者阅读的优质内容。\n"
        + "\n"
        + "青少年模式是为促进青少年健康成长做出的一次尝试，我们优先针对核心场景进行了优化，也将致力于优化更多场景。\n"
        + "\n"
        + "每日晚22:00至次日早8:00无法使用本App。\n"
        + "\n"
        + "每日累计使用时长超过"
        + YoungerModeTimeLimitController.Companion.getInstance()
        .getDailyLimitMinutes()
        + "分钟，需要输入监护密码才能使用。";
  }

  /**
   * Returns null when activity is null, the mode is already on, or the show limit forbids it, so
   * callers must check for null. Building the dialog does not show it or record a show time.
   */
  public static Base4TabDialog createTipDialog(Activity activity,
      IReturnYoungerModeCallback callback) {
    Base4TabDialog dialog = null;
    if (activity == null) {
      return dialog;
    }
    if (!isYoungerModeOn() && canShowYoungModeTipDialog2()) {
      dialog = new YoungerModeTipDialog(activity, callback);
    }
    return dialog;
  }

  /**
   * Opens the general teenager-mode screen, only when logged in and a user exists; otherwise it
   * returns without calling callback.
   */
  public static void showYoungerModeSettings(
      final Activity activity, final IReturnYoungerModeCallback callback) {
    if (!LoginManager.isLogin()) {
      return;
    }
    LoginUser user = LoginManager.getLoginUser();
    if (user != null) {
      String ywGUID = user.getUserId();
      String ywKey = LoginConfig.getLoginKey();
      ContentValues info = new ContentValues();
      info.put("ywguid", ywGUID);
      info.put("ywkey", ywKey);
      info.put("teenagerStatus", getTeenagerStatus());
      info.put("themeNormalColor", "#F05654");
      info.put("disableColor", "#F7B1B0");
      info.put("teenagerUnopenedDesc", getUnopenedDesc());
      info.put("teenagerOpenedDesc", getOpenedDesc());
      info.put("darkMode", NightModeUtil.isDarkMode());
      TeenagerHelper.commonMode(activity, info,
          new TeenagerCallBack() {

            @Override
            public void onTeenagerStatusChanged(int status) {
              updateTeenagerStatus(status);
              HashMap<String, String> params = new HashMap<>();
              if (status == 0) {
                params.put("action", "close");
                RDM.stat("event_youth", params, ReaderApplication.getApplicationImp());
              } else if (status == 1) {
                params.put("action", "open");
                RDM.stat("event_youth", params, ReaderApplication.getApplicationImp());
              }
            }

            @Override
            public SpannableStringBuilder buildAgreement() {
              return YoungerModeUtil.buildAgreementSpan();
            }

            // Left empty, so a login request from the screen takes no action here.
            @Override
            public void onTeenagerToLogin() {
            }

            @Override
            public void onTeenagerBack(int teenagerStatus) {
              int status;
              status = teenagerStatus;
              if (callback != null) {
                callback.onResult(status);
              }
            }
          });
    }
  }

  /**
   * Status 1 or 2 counts as on; 0, any other value, a logged-out state and a null user all count
   * as off.
   */
  public static boolean isYoungerModeOn() {
    if (!LoginManager.isLogin()) {
      return false;
    }
    LoginUser user = LoginManager.getLoginUser();
    boolean on = false;
    if (user == null) {
      return false;
    }
    int teenagerStatus = Config.UserConfig.getTeenagerStatus(
        ReaderApplication.getApplicationImp(), user.getUserId());
    if (teenagerStatus == 1 || teenagerStatus == 2) {
      on = true;
    }
    return on;
  }

  /**
   * Persists the status for the current user and reacts to it; it does nothing when logged out or
   * when there is no user object.
   */
  public static void updateTeenagerStatus(int teenagerStatus) {
    if (!LoginManager.isLogin()) {
      return;
    }
    LoginUser user = LoginManager.getLoginUser();
    if (user != null) {
      String ywGUID = user.getUserId();
      boolean changed = false;
      // The old value must be read before the write, because getTeenagerStatus reads the same
      // store.
      int oldStatus = getTeenagerStatus();
      Config.UserConfig.setTeenagerStatus(ReaderApplication.getApplicationImp(),
          ywGUID, teenagerStatus);
      if (!(oldStatus == teenagerStatus)) {
        // A change counts only when it moves to or from 0. For example, 0→1 or 2→0 triggers
        // refresh and broadcast, while 1→2 or an unchanged value does not.
        if (oldStatus == 0 || teenagerStatus == 0) {
          changed = true;
        }
      }
      if (changed) {
        Config.UserConfig.setBookStoreNeedRefresh(ReaderApplication.getApplicationImp(), true);
        Config.UserConfig.setBookShelfNeedRefresh(ReaderApplication.getApplicationImp(), true);
        Config.UserConfig.setProfileNeedRefresh(ReaderApplication.getApplicationImp(), true);
        Config.UserConfig.setCategoryNeedRefresh(ReaderApplication.getApplicationImp(), true);
        Config.UserConfig.setDiscoverNeedRefresh(ReaderApplication.getApplicationImp(), true);
        Intent intent = new Intent();
        intent.setAction("broadcast_younger_mode_change");
        RelationBootMonitor.sendBroadcast(ReaderApplication.getApplicationImp(), intent);
      }
      // These steps run on every call, changed or not, and run after the write, so isYoungerModeOn
      // already sees the new status.
      YWMediationAds.setTeenagerMode(isYoungerModeOn());
      AdvertisementHandle.getInstance(ReaderApplication.getApplicationImp()).refreshAdvertisements();
      YoungerModeTimeLimitController.Companion.getInstance().start();
    }
  }

  /**
   * Tells the user a feature is blocked in teenager mode. The positive button dismisses the dialog
   * and starts closeYoungerMode with callback, and the negative button only dismisses it.
   */
  public static void showFeatureBlockedDialog(final Activity activity,
      final IReturnYoungerModeCallback callback) {
    if (activity == null) {
      return;
    }

    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
    dialogBuilder.setTitle("功能禁止");
    dialogBuilder.setMessage("青少年模式下禁止使用此功能");
    dialogBuilder.setPositiveButton("关闭青少年模式", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        if (dialog != null) {
          dialog.dismiss();
        }
        closeYoungerMode(activity, callback);
        EventTrackAgent.trackDialogButtonClick(dialog, which);
      }
    });
    dialogBuilder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        if (dialog != null) {
          dialog.dismiss();
        }
        EventTrackAgent.trackDialogButtonClick(dialog, which);
      }
    });
    dialogBuilder.create().show();
  }
}
