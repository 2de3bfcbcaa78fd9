// Stand-in for Tencent Bugly (crash reporting, com.tencent.bugly): not rebuilt; nothing is reported.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    /** Tags the scene for crash reports; with no reporter the tag is only kept. */
    private static int sUserSceneTag;

    public static void setUserSceneTag(Context context, int tagId) { sUserSceneTag = tagId; }
}
