// Stand-in for Tencent DT report (com.tencent.qqlive.module.videoreport): the interfaces an app implements for it.
package com.tencent.qqlive.module.videoreport.dtreport.api;

import java.util.Map;

public interface IDTReport {
    boolean dtEvent(Object fromWhere, String eventKey, Map<String, String> data, boolean isImmediately);
    boolean dtEvent(Object from, String eventKey, Map<String, String> params, boolean isImmediately, String objId);
}
