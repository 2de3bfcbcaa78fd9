package com.ixlefen.cooperate.adsdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class ContextUtil {
    /** The activity behind a context, unwrapping ContextWrappers; null if there is none. */
    public static Activity getActivity(Context context) {
        while (context != null) {
            if (context instanceof Activity) return (Activity) context;
            if (!(context instanceof ContextWrapper)) break;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
