// Stand-in for Tencent DT report (com.tencent.qqlive.module.videoreport): the interfaces an app implements for it.
package com.tencent.qqlive.module.videoreport.dtreport.api;

import java.util.Map;

public interface IDTParamProvider {
    String getAccountID();
    String getGuid();
    String getAdCode();
    String getWxOpenID();
    String getWxUnionID();
    String getQQ();
    String getQQOpenID();
    String getWbOpenID();
    String getOmgbzid();
    String getTid();
    String getOaid();
    String getSIMType();
    String getCallFrom();
    String getCallScheme();
    String getActiveInfo();
    String getFactoryChannelId();
    String getModifyChannelId();
    int getStartType();
    String getMainLogin();
    void setRealtimePublicDynamicParams(Map<String, Object> params);
    void setNonRealtimePublicDynamicParams(Map<String, Object> params);
    void setEventDynamicParams(String eventKey, Map<String, Object> params);
}
