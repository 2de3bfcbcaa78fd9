/*
 * Lists the fully qualified class names of activities that applyStrategy leaves unadapted. The
 * check compares the runtime class name exactly, so subclasses of listed classes are not covered.
 */
package com.qq.reader.common.screenadaptation;

import java.util.ArrayList;

public class ScreenAdaptationWihteList {
    /**
     * Filled once by the instance initializer of an anonymous ArrayList subclass. The list is
     * public, static and mutable, so entries added elsewhere at runtime also take effect.
     */
    public static ArrayList<String> whiteList = new ArrayList<String>() {
        {
            add("com.bytedance.sdk.openadsdk.stub.activity.Stub_Activity");
            add("com.bytedance.sdk.openadsdk.stub.activity.Stub_SingleTask_Activity");
            add("com.bytedance.sdk.openadsdk.stub.activity.Stub_SingleTask_Activity_T");
            add("com.bytedance.sdk.openadsdk.stub.activity.Stub_Standard_Activity");
            add("com.bytedance.sdk.openadsdk.stub.activity.Stub_Standard_Activity_T");
            add("com.bytedance.sdk.openadsdk.stub.activity.Stub_Standard_Landscape_Activity");
            add("com.bytedance.sdk.openadsdk.stub.activity.Stub_Standard_Portrait_Activity");

            add("com.ss.android.downloadlib.addownload.compliance.AppPrivacyPolicyActivity");
            add("com.ss.android.downloadlib.addownload.compliance.AppDetailInfoActivity");
            add("com.ss.android.downloadlib.activity.TTDelegateActivity");
            add("com.ss.android.downloadlib.activity.JumpKllkActivity");

            add("com.ss.android.socialbase.appdownloader.view.DownloadTaskDeleteActivity");
            add("com.ss.android.socialbase.appdownloader.view.JumpUnknownSourceActivity");

            add("com.qq.reader.pageframe.CommonPageFrameCancelScreenAdaptationActivity");
        }
    };
}
