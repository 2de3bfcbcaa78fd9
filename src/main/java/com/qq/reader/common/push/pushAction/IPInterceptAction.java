/*
 * Push message action that takes the online field of a message and passes it to
 * OnlineTgwIpProvider as the online IP list.
 */
package com.qq.reader.common.push.pushAction;

import com.qq.reader.common.conn.ipstrategy.OnlineTgwIpProvider;

import org.json.JSONObject;

public class IPInterceptAction extends MsgAction {
    
    protected IPInterceptAction(){
        super(null);
    }

    @Override
    public void handleMessage(JSONObject statJsonObj) {
        if (statJsonObj == null)
            return;
        // optString gives an empty string when the key is absent, and that value is still passed
        // on.
        String ipStr = statJsonObj.optString("online");
        if (ipStr != null)
            OnlineTgwIpProvider.getInstance().setOnlineIps(ipStr);
        
    }

}
