/*
 * Routes ad SDK log calls to the app Logger at the matching level. Each method runs String.format
 * only when arguments are given, then skips the call if the resulting text is null or empty.
 */
package com.qq.reader.ad.config;

import android.text.TextUtils;

import com.qq.reader.component.logger.Logger;
import com.ixlefen.cooperate.adsdk.log.AdLog;

public class QRAdLog implements AdLog.AdLogImp {
    @Override
    public void logThrowable(String tag, Throwable e, String format, Object... args) {
        // Without arguments the text is logged verbatim, so a literal percent sign in a plain
        // message is never read as a format specifier.
        if (args != null && args.length != 0) {
            format = String.format(format, args);
        }
        if (!TextUtils.isEmpty(format)) {
            Logger.e(tag, format);
        }
    }

    @Override
    public void debug(String tag, String message, Object... args) {
        if (args != null && args.length != 0) {
            message = String.format(message, args);
        }
        if (!TextUtils.isEmpty(message)) {
            Logger.d(tag, message);
        }
    }

    @Override
    public void error(String tag, String format, Object... args) {
        if (args != null && args.length != 0) {
            format = String.format(format,args);
        }
        if (!TextUtils.isEmpty(format)) {
            // Unlike logThrowable, this passes an extra true flag to Logger.e.
            Logger.e(tag, format,true);
        }
    }

    @Override
    public void info(String tag, String format, Object... args) {
        if (args != null && args.length != 0) {
            format = String.format(format,args);
        }
        if (!TextUtils.isEmpty(format)) {
            Logger.i(tag, format);
        }
    }
    @Override
    public void warn(String tag, String format, Object... args) {
        if (args != null && args.length != 0) {
            format = String.format(format,args);
        }
        if (!TextUtils.isEmpty(format)) {
            Logger.w(tag, format);
        }
    }
}
