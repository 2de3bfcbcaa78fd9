package com.ixlefen.component.rdm;

import android.content.Context;

import com.qq.reader.common.Init;
import com.qq.reader.component.logger.Logger;

import java.util.Map;

/**
 * Static entry point for event reporting. Every call is forwarded to the implementation registered
 * through setRdmImpl.
 */
public final class RDM {

    /**
     * Holds the defaults for one event: reporting on, not immediate, not real-time, not
     * debug-only, and the application context.
     */
    public static final class Builder {
        String eventName;
        boolean reportEnabled = true;
        boolean immediate = false;
        boolean realTime = false;
        boolean debugOnly = false;
        Context context = Init.applicationContext;

        private Builder(String eventName) {
            this.eventName = eventName;
        }
    }

    public static Builder newEvent(String eventName) {
        return new Builder(eventName);
    }

    /**
     * Null until setRdmImpl is called. Events sent before then are dropped and only logged as an
     * error.
     */
    private static IRDM impl;

    public static void setRdmImpl(IRDM rdmImpl) {
        impl = rdmImpl;
    }

    public static void stat(String eventName, Map<String, String> eventMap, Context context) {
        if (impl != null) {
            // Defaults are reporting enabled, both extension values 0, and all three delivery
            // flags false.
            impl.onUserAction(eventName, true, 0, 0, eventMap, false, false, false, context);
        } else {
            Logger.e("RDMCore", "IRDM 为空 : eventName" + eventName);
        }
    }

    public static void statImmediately(String eventName, Map<String, String> eventMap, Context context) {
        if (impl != null) {
            // Same as stat, but the last two delivery flags are true. statRealTime sets only the
            // first of these two.
            impl.onUserAction(eventName, true, 0, 0, eventMap, false, true, true, context);
        } else {
            Logger.e("RDMCore", "IRDM 为空 : eventName" + eventName);
        }
    }

    public static void statRealTime(String eventName, Map<String, String> eventMap, Context context) {
        if (impl != null) {
            impl.onUserAction(eventName, true, 0, 0, eventMap, false, true, false, context);
        } else {
            Logger.e("RDMCore", "IRDM 为空 : eventName" + eventName);
        }
    }

    public static void stat(String eventName, boolean reportEnabled, long statExt1, long statExt2, Map<String, String> eventMap, Context context) {
        if (impl != null) {
            impl.onUserAction(eventName, reportEnabled, statExt1, statExt2, eventMap, false, false, false, context);
        } else {
            Logger.e("RDMCore", "IRDM 为空 : eventName" + eventName);
        }
    }

    public static void stat(String eventName, boolean reportEnabled, long statExt1, long statExt2, Map<String, String> eventMap, boolean immediately, boolean realTime, Context pContext) {
        if (impl != null) {
            // This overload always passes the debug-only flag as false.
            impl.onUserAction(eventName, reportEnabled, statExt1, statExt2, eventMap, immediately, realTime, false, pContext);
        } else {
            Logger.e("RDMCore", "IRDM 为空 : eventName" + eventName);
        }
    }

    public static void stat(String eventName, boolean reportEnabled, long statExt1, long statExt2, Map<String, String> eventMap, boolean immediately, boolean realTime, boolean debugOnly, Context pContext) {
        if (impl != null) {
            impl.onUserAction(eventName, reportEnabled, statExt1, statExt2, eventMap, immediately, realTime, debugOnly, pContext);
        } else {
            Logger.e("RDMCore", "IRDM 为空 : eventName" + eventName);
        }
    }

}
