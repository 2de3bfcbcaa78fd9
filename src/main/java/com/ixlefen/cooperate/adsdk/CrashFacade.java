/*
 * Registers the ywad_android module with CrashTracker, passing CrashFacade's class and the
 * caller's root packages; rootPkg must not be null, since it is logged before registration.
 */
package com.ixlefen.cooperate.adsdk;

import android.content.Context;

import com.ixlefen.component.crashtracker.CrashTracker;
import com.ixlefen.cooperate.adsdk.log.AdLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 这个类只用来做为注册堆栈归属模块的Facade
 */

public class CrashFacade {

    public static void initCrashTracker(Context context, List<String> rootPkg){
        List pkgs = new ArrayList();
        pkgs.add(CrashFacade.class);
        AdLog.info("YWAD.CrashFacade", "MODULE_NAME:ywad_android,pkgs:" + pkgs.toString() +",rootPkgClazzStr:" + rootPkg.toString());

        CrashTracker.registerModule(pkgs, rootPkg, "ywad_android", context);
    }
}
