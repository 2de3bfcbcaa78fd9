// Stand-in for JPush (push service, cn.jpush / cn.jiguang): not rebuilt; no push registration happens.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
    private static boolean sDebug;

    public static void setDebugMode(boolean debug) { sDebug = debug; }
    public static void init(Context context) { }
    public static void setChannel(Context context, String channel) { }
    public static void setPushTime(Context context, Set<Integer> weekDays, int startHour, int endHour) { }
    public static void setAlias(Context context, int sequence, String alias) { }
    public static void deleteAlias(Context context, int sequence) { }
    public static void setTags(Context context, int sequence, Set<String> tags) { }
    public static void deleteTags(Context context, int sequence, Set<String> tags) { }

    /** No registration id without the push service. */
    public static String getRegistrationID(Context context) { return ""; }

    public static boolean getConnectionState(Context context) { return false; }
}
