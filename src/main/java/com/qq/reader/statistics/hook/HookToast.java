package com.qq.reader.statistics.hook;

import android.content.Context;
import android.widget.Toast;

import com.qq.reader.statistics.utils.LogUtil;

/** Toast whose texts are logged by the statistics engine before they are shown. */
public class HookToast extends Toast {
    public HookToast(Context context) {
        super(context);
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        LogUtil.debug("HookToast", String.valueOf(text));
        return Toast.makeText(context, text, duration);
    }

    public static Toast makeText(Context context, int resId, int duration) {
        return makeText(context, context.getText(resId), duration);
    }
}
