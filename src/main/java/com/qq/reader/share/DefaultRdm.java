/*
 * Fallback reporter that ShareClientRuntime installs when no IRDM is supplied. Only event reports
 * are forwarded, to RDM.stat with the same arguments; simple and direct reports do nothing.
 */
package com.qq.reader.share;

import android.content.Context;

import com.qq.reader.share.server.api.IRDM;
import com.ixlefen.component.rdm.RDM;

import java.util.Map;

public class DefaultRdm implements IRDM {
    @Override
    public void reportSimple(Map<String, String> map, Context context) {
    }

    @Override
    public void reportWithEvent(String event, Map<String, String> map, Context context) {
        RDM.stat(event,map,context);
    }

    @Override
    public void reportDirect(Map<String, String> map, Context context) {
    }
}
