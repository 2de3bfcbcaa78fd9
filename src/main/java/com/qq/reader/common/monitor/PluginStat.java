/*
 * Reports plugin state changes as statistics through RDM.stat. Each event is named
 * "default_plugin_" plus the state key and carries the sub-state as process_state.
 */
package com.qq.reader.common.monitor;

import android.text.TextUtils;

import com.qq.reader.common.Init;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;

public class PluginStat {
    
    public static void reportState(String stateKey, String subState)  {
        reportStateWithReason(stateKey, subState, null);
    } 
    
    public static void reportStateWithReason(String stateKey, String subState, String reason) {
        
        // An empty or null key sends nothing at all.
        if (TextUtils.isEmpty(stateKey)) {
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("process_state", subState);
        // The reason is added only when it is non-empty, so reportState never sends a reason
        // entry.
        if (!TextUtils.isEmpty(reason)) {
            params.put("reason", reason);
        }
        
        RDM.stat("default_plugin_" + stateKey, params, Init.applicationContext);
    }
}
