package com.ixlefen.ywlogin.model;

/** The result of a carrier number pre-fetch: the masked phone number and the carrier. */
public interface IOperatorPreLogin {

    String getPhoneNumber();

    int getOperatorType();

    /** True while the pre-fetch still fits the settings (same carrier SDK, not expired). */
    boolean isCheckConfig(YWLoginSettingModel settingModel);
}
