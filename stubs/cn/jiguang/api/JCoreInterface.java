// Stand-in for JPush (push service, cn.jpush / cn.jiguang): not rebuilt; no push registration happens.
package cn.jiguang.api;

import android.content.Context;

public class JCoreInterface {
    public static void setWakeEnable(Context context, boolean enable) { }
}
