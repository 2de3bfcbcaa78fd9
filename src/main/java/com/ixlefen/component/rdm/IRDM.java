package com.ixlefen.component.rdm;

import android.content.Context;

import java.util.Map;

/** The statistics back end RDM reports through (set with RDM.setRdmImpl). */
public interface IRDM {
    void onUserAction(String code, boolean succeeded, long elapse, long extra, Map<String, String> params,
                      boolean checkNetwork, boolean realtime, boolean reserved, Context context);
}
