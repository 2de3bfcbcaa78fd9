/*
 * Sends a network request whose response is parsed into AuditEventResp, adding fixed platform, app
 * and area header fields to the basic headers supplied by the parent class.
 */
package com.xx.reader.auditevent;

import com.xx.reader.utils.XXNetworkTask;

import java.util.HashMap;
import java.util.Map;

public class ReportAuditEventTask extends XXNetworkTask<Map<String,String>,AuditEventResp> {
    public ReportAuditEventTask(String url, Map<String,String> params, Class<AuditEventResp> destClass) {
        super(url, params, destClass);
    }

    @Override
    public HashMap<String, String> getBasicHeader() {
        HashMap<String, String> basicHeader = super.getBasicHeader();
        // When the parent returns null, no fields are added and null is returned unchanged.
        if(basicHeader != null){
            basicHeader.put("uplatform", "57");
            //appID
            basicHeader.put("appid", "57");
            //areaID
            basicHeader.put("areaid", "3");
        }
        return basicHeader;
    }

}
