/*
 * Logs non-empty messages at info level under the "ShadowLogUtil" tag, and drops null or empty
 * ones.
 */
package com.cydanex.utils;

import android.text.TextUtils;

import com.qq.reader.component.logger.Logger;

public class ShadowLogUtil {

    public static void logInfo(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        Logger.i("ShadowLogUtil", msg, true);
    }
}
