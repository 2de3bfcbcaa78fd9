// Stand-in for the data-report SDK's Gradle build plugin (com.tencent.qqlive.videoreport.plugin, no registry serves it): the
// facts of the build that the plugin's parts share; the plugin sets the app's package from defaultConfig.applicationId.
package com.tencent.qqlive.videoreport.plugin.data;

public class CommonData {
    /** The application id of the app being built; null until the plugin meets the Android application plugin. */
    public static String appPackage;
}
