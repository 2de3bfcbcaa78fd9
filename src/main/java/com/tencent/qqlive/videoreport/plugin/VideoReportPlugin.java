/*
 * Gradle plugin that registers two configuration extensions whenever it is applied. On projects
 * with the Android application plugin it also records the application id in CommonData, logs
 * version and minimum SDK, reads a debug-log switch and registers a VideoReportTransform. Every
 * call goes through Groovy call sites: apply and the helpers fetch a cached array and index into
 * it. Each index is bound to the method or property name stored at the same position by
 * $createCallSiteArray_1. The project is held only weakly in a static field and read back through
 * getProject.
 */
package com.tencent.qqlive.videoreport.plugin;

import com.android.build.gradle.AppExtension;
import com.android.build.gradle.AppPlugin;
import com.tencent.qqlive.videoreport.plugin.data.CommonData;
import com.tencent.qqlive.videoreport.plugin.extension.ClassEditExtension;
import com.tencent.qqlive.videoreport.plugin.extension.ExtendJarPathExtension;
import com.tencent.qqlive.videoreport.plugin.extension.Extensions;
import com.tencent.qqlive.videoreport.plugin.util.AppConstant;
import com.tencent.qqlive.videoreport.plugin.util.Log;

import groovy.lang.MetaClass;

import java.lang.ref.WeakReference;

import javax.annotation.Nullable;

import org.codehaus.groovy.reflection.ClassInfo;
import org.codehaus.groovy.runtime.GStringImpl;
import org.codehaus.groovy.runtime.ScriptBytecodeAdapter;
import org.gradle.api.Plugin;
import org.gradle.api.Project;

public class VideoReportPlugin implements Plugin<org.gradle.api.Project>, groovy.lang.GroovyObject {

    /**
     * Weak so that holding the project statically does not keep it alive. It is overwritten on
     * each apply, so the last applied project is the one returned.
     */
    private static WeakReference<org.gradle.api.Project> weakProject = null;

    @Override
    public void apply(final org.gradle.api.Project project) {
        // The call sites declare Throwable, which Plugin.apply may not: a checked one fails the build as a GradleException.
        try {
        org.codehaus.groovy.runtime.callsite.CallSite[] __$stc = VideoReportPlugin.$getCallSiteArray();
        __$stc[0].call(Log.class, new GStringImpl(new Object[] {__$stc[1].callGetProperty(AppConstant.class)},
                new String[] {"", " Welcome to videoreport world ! "}));
        weakProject = (WeakReference<Project>) ScriptBytecodeAdapter.castToType(
                __$stc[2].callConstructor(WeakReference.class, project), WeakReference.class);
        // Extensions are created before the Android check, so they exist for every project that
        // applies the plugin.
        __$stc[3].callCurrent(this, project);
        if (org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation.booleanUnbox((__$stc[4].call((__$stc[5].callGetProperty(project)), AppPlugin.class)))) {
            {
                Object android = __$stc[6].call((__$stc[7].callGetProperty(project)), AppExtension.class);

                // Sets the appPackage property on CommonData to
                // android.defaultConfig.applicationId; call sites 10 to 12 then log that stored
                // value.
                ScriptBytecodeAdapter.setProperty((__$stc[8].callGetProperty((__$stc[9].callGetProperty(android)))), null, CommonData.class, "appPackage");
                // Call sites 10, 13 and 17 are Log.i, and 11, 14 and 18 are string "plus", each
                // joining a label to a value.
                __$stc[10].call(Log.class, (__$stc[11].call(">>> APP_PACKAGE ", (__$stc[12].callGetProperty(CommonData.class)))));
                __$stc[13].call(Log.class, (__$stc[14].call(">>> VERSION_NAME ", (__$stc[15].callGetProperty((__$stc[16].callGetProperty(android)))))));
                __$stc[17].call(Log.class, (__$stc[18].call(">>> MIN_SDK ", (__$stc[19].callGetProperty((__$stc[20].callGetProperty(android)))))));
                // initEnv runs before the transform is built, so the debug-log flag is already set
                // when VideoReportTransform is constructed.
                __$stc[21].callStatic(VideoReportPlugin.class, project);

                Object transform = __$stc[22].callConstructor(VideoReportTransform.class, project);
                // registerTransform on the AppExtension adds the transform to the Android build.
                __$stc[23].call(android, transform);
            }
        }
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Throwable t) {
            throw new org.gradle.api.GradleException("videoreport plugin: apply failed", t);
        }

    }

    private void createExtension(final org.gradle.api.Project project) throws Throwable {
        org.codehaus.groovy.runtime.callsite.CallSite[] __$stc = VideoReportPlugin.$getCallSiteArray();
        // Extension names come from Extensions.ClassEditExtension and
        // Extensions.ClassJarExtension; only the first extension gets the project as a constructor
        // argument.
        __$stc[26].call((__$stc[27].callGetProperty(project)), (__$stc[28].callGetProperty(Extensions.class)), ClassEditExtension.class, project);
        __$stc[29].call((__$stc[30].callGetProperty(project)), (__$stc[31].callGetProperty(Extensions.class)), ExtendJarPathExtension.class);
    }

    /**
     * Returns null once the weakly held project has been garbage-collected.
     */
    @Nullable
    public static org.gradle.api.Project getProject() throws Throwable {
        org.codehaus.groovy.runtime.callsite.CallSite[] __$stc = VideoReportPlugin.$getCallSiteArray();
        return (org.gradle.api.Project) ScriptBytecodeAdapter.castToType((__$stc[32].call(weakProject)), org.gradle.api.Project.class);
    }

    static private void initEnv(final org.gradle.api.Project project) throws Throwable {
        org.codehaus.groovy.runtime.callsite.CallSite[] __$stc = VideoReportPlugin.$getCallSiteArray();
        // findProperty returns null when the property is absent, and null compares unequal to
        // "true". Debug logging is therefore on only when the project property is exactly "true",
        // e.g. -PVideoReportDebugLog=true.
        Object flag = __$stc[24].call(project, "VideoReportDebugLog");

        __$stc[25].call(Log.class, ScriptBytecodeAdapter.compareEqual("true", flag));
    }

    /* groovy transient */
    private transient MetaClass metaClass;
    /* groovy transient */ /* synthetic */
    public static transient boolean __$stMC;
    /**
     * Soft so the call-site array can be dropped under memory pressure and rebuilt on the next
     * use.
     */
    private static java.lang.ref.SoftReference $callSiteArray;

    static private org.codehaus.groovy.runtime.callsite.CallSiteArray $createCallSiteArray() {
        // 33 slots, indices 0 to 32. Any index used in the methods above must have its name set
        // here, and pointing an index at a different call needs a matching name change.
        String[] ret = new String[33];
        $createCallSiteArray_1(ret);
        return new org.codehaus.groovy.runtime.callsite.CallSiteArray(VideoReportPlugin.class, ret);
    }

    static private void $createCallSiteArray_1(String[] array) {
        array[0] = "i";
        array[1] = "TAG";
        array[2] = "<$constructor$>";
        array[3] = "createExtension";
        array[4] = "hasPlugin";
        array[5] = "plugins";
        array[6] = "getByType";
        array[7] = "extensions";
        array[8] = "applicationId";
        array[9] = "defaultConfig";
        array[10] = "i";
        array[11] = "plus";

        array[12] = "appPackage";
        array[13] = "i";
        array[14] = "plus";
        array[15] = "versionName";
        array[16] = "defaultConfig";
        array[17] = "i";
        array[18] = "plus";

        array[19] = "minSdkVersion";
        array[20] = "defaultConfig";
        array[21] = "initEnv";
        array[22] = "<$constructor$>";
        array[23] = "registerTransform";

        array[24] = "findProperty";
        array[25] = "setDebug";
        array[26] = "create";
        array[27] = "extensions";
        array[28] = "ClassEditExtension";
        array[29] = "create";
        array[30] = "extensions";
        array[31] = "ClassJarExtension";
        array[32] = "get";
    }

    static private org.codehaus.groovy.runtime.callsite.CallSite[] $getCallSiteArray() {
        java.lang.ref.SoftReference softReference;
        org.codehaus.groovy.runtime.callsite.CallSiteArray callSiteArray;
        // Rebuilds when the array was never created or the soft reference has been cleared.
        if ((softReference = $callSiteArray) == null || (callSiteArray = (org.codehaus.groovy.runtime.callsite.CallSiteArray) softReference.get()) == null) {
            callSiteArray = $createCallSiteArray();

            softReference = new java.lang.ref.SoftReference(callSiteArray);
            $callSiteArray = softReference;
        }
        return callSiteArray.array;
    }

    /* synthetic */ public groovy.lang.MetaClass getMetaClass() {
        if (this.metaClass != null) {
            return this.metaClass;
        }

        // The meta class is cached on first use, and setMetaClass replaces it.
        return (this.metaClass = this.$getStaticMetaClass());
    }

    protected groovy.lang.MetaClass $getStaticMetaClass() {
        // Subclasses get their own meta class; for this exact class the ClassInfo is cached in a
        // static field.
        if (this.getClass() != VideoReportPlugin.class)
            return ScriptBytecodeAdapter.initMetaClass(this);
        else {
            org.codehaus.groovy.reflection.ClassInfo classInfo = $staticClassInfo;
            if (classInfo == null)
                $staticClassInfo = (classInfo = ClassInfo.getClassInfo(this.getClass()));

            return classInfo.getMetaClass();
        }
    }

    public void setMetaClass(groovy.lang.MetaClass metaClass) {
        this.metaClass = metaClass;
    }

    /**
     * These three route dynamic method and property access through the meta class.
     */
    public Object invokeMethod(String s, Object o) {
        return getMetaClass().invokeMethod(this, s, o);
    }

    public void setProperty(String s, Object o) {
        getMetaClass().setProperty(this, s, o);
    }

    public Object getProperty(String s) {
        return getMetaClass().getProperty(this, s);
    }

    private static org.codehaus.groovy.reflection.ClassInfo $staticClassInfo;

    public VideoReportPlugin() {
        // Primes the call-site cache and the meta class when the plugin is constructed.
        VideoReportPlugin.$getCallSiteArray();
        this.metaClass = this.$getStaticMetaClass();
    }


}
