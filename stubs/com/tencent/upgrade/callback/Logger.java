// Stand-in for Tencent's upgrade SDK (com.tencent.upgrade): not rebuilt; the log sink a caller may hand it.
package com.tencent.upgrade.callback;

public interface Logger {
    void d(String tag, String msg);
    void i(String tag, String msg);
    void w(String tag, String msg);
    void e(String tag, String msg);
}
