// Stand-in for the data-report SDK's Gradle build plugin (com.tencent.qqlive.videoreport.plugin, no registry serves it): its
// constants; TAG starts the plugin's log lines.
package com.tencent.qqlive.videoreport.plugin.util;

public class AppConstant {
    public static final String TAG = "[VideoReport]";
}
