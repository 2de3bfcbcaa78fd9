/*
 * Static login endpoints made by joining flavor-configured base URLs with fixed paths. They are
 * computed at class load, so changing h5BaseUrl later does not change softwareLicenseUrl.
 */
package com.qq.reader.login.client.impl;

import com.xx.reader.appconfig.FlavorConfig;

public class ServerUrl {

  public static String trustedIdKey = "trustedid";
  public static String h5BaseUrl = FlavorConfig.h5Url; // H5服务 地址
  public static final String accountInfoUrl = FlavorConfig.serverUrl + "user/auth/getAccInfo";
  public static String softwareLicenseUrl = h5BaseUrl + "h5/about/lawAgreement?agreementId=49"; // 软件许可及服务协议
  public static String privacyPolicyUrl = FlavorConfig.oaH5Url + "about/lawAgreement?agreementId=47"; // 隐私协议
}
