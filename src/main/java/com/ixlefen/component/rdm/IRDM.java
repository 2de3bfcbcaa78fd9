package com.ixlefen.component.rdm;

import android.content.Context;

import java.util.Map;

/** Where RDM sends its events: the app's reporting implementation. */
public interface IRDM {
    /**
     * eventName with its result, elapsed time and extra value and its parameters; checkNetwork drops
     * the event while offline, immediately/realTime ask for prompt delivery, debugOnly marks events of
     * debug builds.
     */
    void stat(String eventName, boolean succeeded, long elapse, long extra, Map<String, String> params,
              boolean checkNetwork, boolean realTime, boolean debugOnly, Context context);
}
