/*
 * Supplies the reporting SDK's public parameters through IDTParamProvider. The account ID comes
 * from the logged-in user, the OAID from the app config and the start type from a static field.
 * Every other getter returns null, and the three dynamic-param hooks leave their maps untouched.
 * The start type is set through the static setter, and every provider instance reads that same
 * value.
 */
package com.qq.reader.dt;

import com.qq.reader.appconfig.Config;
import com.qq.reader.common.Init;
import com.qq.reader.login.client.api.define.LoginManager;
import com.tencent.qqlive.module.videoreport.dtreport.api.IDTParamProvider;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

public final class QRDTParamProvider implements IDTParamProvider {

    /**
     * Static, so a value set before any provider is built is seen by all instances; it reads 0
     * until setStartType runs.
     */
    private static int startType;

    public QRDTParamProvider() {
    }

    @Override
    public String getAccountID() {
        // Reads the current login user on each call, so the ID follows logins and logouts without
        // a cached copy.
        return LoginManager.getLoginUser().getUserId();
    }

    @Override
    public String getGuid() {
        return null;
    }

    @Override
    public String getAdCode() {
        return null;
    }

    @Override
    public String getWxOpenID() {
        return null;
    }

    @Override
    public String getWxUnionID() {
        return null;
    }

    @Override
    public String getQQ() {
        return null;
    }

    @Override
    public String getQQOpenID() {
        return null;
    }

    @Override
    public String getWbOpenID() {
        return null;
    }

    @Override
    public String getOmgbzid() {
        return null;
    }

    @Override
    public String getTid() {
        return null;
    }

    @Override
    public String getOaid() {
        return Config.SysConfig.getOaid(Init.applicationContext);
    }

    @Override
    public String getSIMType() {
        return null;
    }

    @Override
    public String getCallFrom() {
        return null;
    }

    @Override
    public String getCallScheme() {
        return null;
    }

    @Override
    public String getActiveInfo() {
        return null;
    }

    @Override
    public String getFactoryChannelId() {
        return null;
    }

    @Override
    public String getModifyChannelId() {
        return null;
    }

    @Override
    public int getStartType() {
        return startType;
    }

    /**
     * Not synchronized and not volatile, so a value set on one thread has no visibility guarantee
     * on another.
     */
    public static void setStartType(@StartType int startType) {
        QRDTParamProvider.startType = startType;
    }

    @Override
    public String getMainLogin() {
        return null;
    }


    @Override
    public void setRealtimePublicDynamicParams(Map<String, Object> params) {

    }

    @Override
    public void setNonRealtimePublicDynamicParams(Map<String, Object> params) {

    }

    @Override
    public void setEventDynamicParams(String eventKey, Map<String, Object> params) {

    }

    /**
     * Source retention: the annotation only marks the setter's parameter for tools and is dropped
     * from the compiled class; it lists no allowed values.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface StartType {
    }
}
