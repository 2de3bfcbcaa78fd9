/*
 * Holds the process-wide login state. The current user is created lazily, and its concrete type
 * follows the "login_type" config value. Login status, logout, token refresh and config lookups
 * are wrappers over the ILoginServerApi provider, which is resolved once when the singleton is
 * built. initYWLoginSDK sets up the YWLogin SDK once with app and device parameters, captcha
 * density and theme colours. requestProfile fetches the profile over the network, fills the
 * current user from it and broadcasts a profile action.
 */
package com.qq.reader.login.client.impl;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.qq.reader.common.Init;
import com.qq.reader.common.config.CommonConfig;
import com.qq.reader.common.config.CommonConstant;
import com.qq.reader.common.login.model.PhoneUserInfo;
import com.qq.reader.common.login.model.QQUserInfo;
import com.qq.reader.common.login.model.QidianUserInfo;
import com.qq.reader.common.login.model.WXUserInfo;
import com.qq.reader.common.readertask.protocol.ProfileNetTask;
import com.qq.reader.common.screenadaptation.DisplayMetricInfo;
import com.qq.reader.common.screenadaptation.ScreenAdaptationConfig;
import com.qq.reader.common.utils.ChannelUtil;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.login.client.api.LoginClientConstant;
import com.qq.reader.login.client.api.model.AbsLoginUser;
import com.qq.reader.login.client.api.model.LoginUser;
import com.tencent.captchasdk.TCaptchaDeviceUtils;
import com.tencent.qmethod.pandoraex.monitor.RelationBootMonitor;
import com.xx.reader.appconfig.Debug;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.router.YWRouter;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.reader.login.server.api.ILoginServerApi;
import com.ixlefen.reader.login.server.api.ITokenRefreshListener;
import com.ixlefen.ywlogin.HostType;
import com.ixlefen.ywlogin.YWLogin;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginClientManager {

  /**
   * Resolved once in the constructor; later methods call it directly.
   */
  private ILoginServerApi loginServerApi;
  /**
   * Set only as the last step of initYWLoginSDK, so a run that throws part way leaves it false and
   * a later call tries again.
   */
  private boolean sdkInitialized = false;

  /**
   * 当前登录用户
   */
  protected LoginUser currentUser;

  /**
   * The instance is created when Holder is first loaded, which happens on the first getInstance
   * call; JVM class initialisation makes that creation happen once.
   */
  public static LoginClientManager getInstance() {
    return Holder.INSTANCE;
  }

  private static class Holder {

    static LoginClientManager INSTANCE = new LoginClientManager();
  }

  private LoginClientManager() {
    loginServerApi = YWRouter.getProvider(ILoginServerApi.class);
  }

  /**
   * 创建登录用户对象
   */
  private LoginUser createUserByLoginType() {
    // Types 50 and 52 both give QidianUserInfo. A missing or non-numeric config (-1), or any other
    // value, gives null.
    switch (getLoginType()) {
      case 1:
        return new QQUserInfo();
      case 2:
        return new WXUserInfo();
      case 50:
        return new QidianUserInfo();
      case 51:
        return new PhoneUserInfo();
      case 52:
        return new QidianUserInfo();
      default:
        return null;
    }

  }

  private String getQimei() {
    String realQimei = CommonConfig.SysConfig.getQimei(Init.b);
    Logger.i("LoginClientManager", "getQimei realQimei = " + realQimei, true);
    // The random fallback is not stored, so each call made while the stored value is empty returns
    // a different id.
    return !TextUtils.isEmpty(realQimei) ? realQimei : UUID.randomUUID().toString();
  }

  public String getConfigValue(String key) {
    return loginServerApi.getLoginConfig(key);
  }

  public int getLoginType() {
    try {
      String loginConfig = loginServerApi.getLoginConfig("login_type");
      // Integer.parseInt throws NumberFormatException on null as well as on non-numeric text, so
      // both cases return -1.
      return Integer.parseInt(loginConfig);
    } catch (NumberFormatException e) {
      return -1;
    }
  }

  /**
   * 获得当前登录用户
   */
  @Nullable
  public LoginUser getCurrentUser() {
    // The user is rebuilt when none is cached or a logout has been flagged. The flag is cleared
    // here so a logout causes only one rebuild. If the type is unknown the user stays null and the
    // next call tries again.
    if (currentUser == null || LoginClientConstant.isLoggingOut) {
      LoginClientConstant.isLoggingOut = false;
      currentUser = createUserByLoginType();
    }
    return currentUser;
  }

  public void requestProfile() {
    ProfileNetTask task =
        new ProfileNetTask(new ReaderJSONNetTaskListener() {
          @Override
          public void onConnectionError(ReaderProtocolTask task, Exception e) {
            Logger.e("LoginHelper", "error");
          }

          @Override
          public void onConnectionRecieveData(ReaderProtocolTask task, String data, long contentLength) {
            try {
              JSONObject jsonObject = new JSONObject(data);
              // A response reporting an invalid login logs the user out and is not applied. Parse
              // errors are printed and swallowed.
              if (LoginClientUtil.handleLoginInvalid(jsonObject)) {
                return;
              }
              updateUserInfo(jsonObject);
            } catch (Exception e) {
              e.printStackTrace();
            }
            Logger.e("LoginHelper", "success");
          }
        }, "1");
    // The request runs asynchronously on the shared task handler; the listener receives the
    // outcome.
    ReaderTaskHandler.getInstance().addTask(task);
  }

  private void updateUserInfo(JSONObject jo) throws JSONException {
    // Nothing is filled while the server provider reports no login. The profile broadcast goes out
    // only when a user object exists.
    if (isLoggedIn()) {
      currentUser = getCurrentUser();
      AbsLoginUser.fillUserFromJson(currentUser, jo);
      if (currentUser != null) {
        Intent profileBroadcast = new Intent();
        profileBroadcast.setAction(LoginClientConstant.profileAction);
        RelationBootMonitor.sendBroadcast(Init.b, profileBroadcast);
      }
    }
  }

  public void initYWLoginSDK() {
    Logger.i("LoginClientManager", "initYWLoginSDK: isYWSDKInit: " + sdkInitialized, true);
    // Once initialised, every later call returns here.
    if (sdkInitialized) {
      return;
    }
    // The parameters below are gathered into ContentValues and passed to YWLogin.init, which uses
    // the OAPTLOGIN host in a test environment and PTLOGIN otherwise.
    ContentValues contentValues = new ContentValues();
    //初始化sso参数
    contentValues.put("appid", "57");
    contentValues.put("areaid", "3");
    contentValues.put("source", ChannelUtil.getChannel(Init.b));
    contentValues.put("qimei", getQimei());
    contentValues.put("version", YWCommonUtil.getVersionName(Init.b));
    contentValues.put("devicetype", CommonConstant.Config.n);
    // Built as "Android+<SDK_INT>+<versionName>+<versionCode>".
    contentValues.put("osversion",
        "Android" + "+" + Build.VERSION.SDK_INT + "+" + YWCommonUtil.getVersionName(Init.b) + "+"
            + YWCommonUtil.getVersionCode(Init.b));
    contentValues.put("sdkversion", "200");
    //配置ptlogin测试环境
    YWLogin
        .init((android.app.Application) Init.a.getApplicationContext(), contentValues, Debug.isTestEnvironment() ? HostType.OAPTLOGIN : HostType.PTLOGIN);

    // Captcha density comes from the screen-adaptation original metrics when available, otherwise
    // from the current resources.
    DisplayMetricInfo originInfo = ScreenAdaptationConfig.getInstance().getOriginalMetrics();
    if (originInfo != null) {
      TCaptchaDeviceUtils.setInitDensity(originInfo.getDensity());
    } else {
      TCaptchaDeviceUtils.setInitDensity(Init.b.getResources().getDisplayMetrics().density);
    }
    //配置主题颜色
    ContentValues cval = new ContentValues();
    // 滑块条颜色
    cval.put("slideBarColor", "#3399ff");
    // 提交按钮颜色
    cval.put("submitBtnBgColor", "#3399ff");
    // 提交按钮文字颜色
    cval.put("submitBtnTextColor", "#ffffff");
    // The theme is applied after init, and the flag is set last.
    YWLogin.setThemeColorValues(cval);
    sdkInitialized = true;
  }

  public boolean isLoggedIn() {
    // The server provider owns login status; this class keeps no flag of its own.
    return loginServerApi.isLoggedIn();
  }

  public void logout(boolean isTriggerByOutOfDate, String logoutMsg) {
    // The message and trigger reason reach the server provider as an extra event. The cached user
    // is dropped so the next getCurrentUser builds a new one.
    Bundle bundle = new Bundle();
    bundle.putString("logout_msg", logoutMsg);
    bundle.putBoolean("isTriggerByOutOfDate", isTriggerByOutOfDate);
    loginServerApi.onExtraEvent(bundle);
    currentUser = null;
  }

  public void refreshToken(boolean isTriggerByOutOfDate) {
    // The same intent is broadcast up to twice: state 0 before the request, then 1 on success or 2
    // on error, with the state extra overwritten and isTriggerByOutOfDate kept.
    final Intent intent = new Intent("com.qq.reader.tokenrefresh");
    intent.putExtra("LOGIN_TOKEN_REFRESH_STATE", 0);
    intent.putExtra("isTriggerByOutOfDate", isTriggerByOutOfDate);
    RelationBootMonitor.sendBroadcast(Init.b, intent);

    Bundle bundle = new Bundle();
    bundle.putBoolean("isTriggerByOutOfDate", isTriggerByOutOfDate);
    loginServerApi.refreshToken(bundle, new ITokenRefreshListener() {
      @Override
      public void onSuccess(@Nullable Bundle bundle) {
        intent.putExtra("LOGIN_TOKEN_REFRESH_STATE", 1);
        RelationBootMonitor.sendBroadcast(Init.b, intent);
      }

      @Override
      public void onError(@Nullable Throwable throwable, @Nullable Bundle bundle) {
        intent.putExtra("LOGIN_TOKEN_REFRESH_STATE", 2);
        RelationBootMonitor.sendBroadcast(Init.b, intent);
      }
    });
  }

  public void setLoginParameter(String key, String value) {
    // Forwards the key and value to YWLogin.resetParameter.
    YWLogin.resetParameter(key, value);
  }

}
