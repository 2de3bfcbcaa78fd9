/*
 * Wraps ARouter for page navigation and service lookup between modules. init must run once before
 * any lookup. It optionally turns on ARouter debug output, registers the generated route tables by
 * class name, and loads single route groups when the app module's root table is absent. It then
 * initialises ARouter and keeps the Application. Service lookups go straight to ARouter by type or
 * path. navigate merges a YWRouterParam with an Intent's extras, flags and action into one
 * Postcard and launches it from the context the param holds.
 */
package com.ixlefen.component.router;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavigationCallback;
import com.alibaba.android.arouter.facade.template.IProvider;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.core.LogisticsCenter;
import com.ixlefen.component.router.bean.YWRouterParam;

import java.lang.reflect.Method;

/**
 * 模块间的页面路由与服务发现
 */
public class YWRouter {
    /**
     * Set only by init, so it stays null until init has run.
     */
    private static Application application = null;

    /**
     * 初始化ARouter;
     *
     * @param application
     * @param isDebug     为true时先开启ARouter的调试相关配置
     */
    public static void init(Application application, boolean isDebug) {
        // The debug switches are applied before ARouter.init so they are already active while it
        // initialises.
        if (isDebug) {
            ARouter.openLog();
            ARouter.openDebug();
        }
        // Runs before ARouter.init, so the registered tables are in place by the time ARouter
        // initialises.
        loadRouterMap();
        ARouter.init(application);
        YWRouter.application = application;
    }

    /**
     * Registers the route tables by name through LogisticsCenter's own register(String), as the arouter-register
     * plugin does in LogisticsCenter.loadRouterMap(); a table that is not in the build is logged and skipped.
     */
    private static void loadRouterMap() {
        // Each entry is appended to the generated-class prefix, e.g. "Root$$app" becomes
        // "com.alibaba.android.arouter.routes.ARouter$$Root$$app". The list pairs a root table
        // with a providers table per module.
        String[] tables = {"Root$$arouterapi", "Providers$$arouterapi", "Root$$app", "Providers$$app", "Root$$BookshelfImpl",
                "Providers$$BookshelfImpl", "Root$$ReaderImpl", "Providers$$ReaderImpl", "Root$$ShareClientImpl",
                "Providers$$ShareClientImpl", "Root$$ShareServerImpl", "Providers$$ShareServerImpl", "Root$$LoginClientImpl", "Providers$$LoginClientImpl", "Root$$LoginServerImpl",
                "Providers$$LoginServerImpl", "Root$$VirtualCharacterImpl", "Providers$$VirtualCharacterImpl"};
        for (String table : tables) {
            try {
                // register is reached by reflection because it is not public. Any failure,
                // including a table class absent from the build, is caught per table, so the
                // remaining tables are still tried.
                Method register = LogisticsCenter.class.getDeclaredMethod("register", String.class);
                register.setAccessible(true);
                register.invoke(null, "com.alibaba.android.arouter.routes.ARouter$$" + table);
            } catch (Throwable e) {
                Log.e("YWRouter", "route table not loaded: " + table + " " + e);
            }
        }
        // Probes for the app root table directly, and only when that class cannot be found are the
        // app's groups added one by one.
        try {
            Class.forName("com.alibaba.android.arouter.routes.ARouter$$Root$$app");
        } catch (ClassNotFoundException e) {
            loadAppGroups();
        }
    }

    /**
     * While the app module's root table is not in the build (a group it names is not), each of its group tables
     * that is in the build is added on its own through ARouter's dynamic group path.
     */
    private static void loadAppGroups() {
        // Each name must match a generated group class exactly; a name with no class fails in
        // Class.forName, is logged and skipped.
        String[] groups = {"app", "author", "bookBrowse", "book_comment", "book_square", "book_store", "bookstore", "homepage", "main_page",
                "mian_page", "para_comment", "role", "serverlog", "user_center"};
        for (String group : groups) {
            try {
                // Each group table is created through its public no-argument constructor. A
                // missing class or a failed construction is logged and the loop moves on.
                IRouteGroup table = (IRouteGroup) Class.forName("com.alibaba.android.arouter.routes.ARouter$$Group$$" + group)
                        .getConstructor().newInstance();
                LogisticsCenter.addRouteGroupDynamic(group, table);
            } catch (Throwable e) {
                Log.e("YWRouter", "route group not loaded: " + group + " " + e);
            }
        }
    }

    /**
     * Same lookup as getProvider under another name.
     */
    public static <T extends IProvider> T getService(Class<? extends T> serviceClass) {
        return getProvider(serviceClass);
    }

    /**
     * Also delegates to getProvider.
     */
    public static <T extends IProvider> T navigation(Class<? extends T> serviceClass) {
        return getProvider(serviceClass);
    }

    /**
     * 拿到服务
     *
     * @param serviceClass 服务类型，通常请使用接口如： IAccountService.class
     */
    public static <T extends IProvider> T getProvider(Class<? extends T> serviceClass) {
        // ARouter resolves the provider by its registered class type.
        T result = ARouter.getInstance().navigation(serviceClass);
        return result;
    }

    /**
     * 获取服务供应类
     *
     * @param path         服务路由
     * @param serviceClass 服务类型，通常请使用接口class
     * @param <T>          需要的返回对象
     * @return 根据路由获取
     */
    public static <T extends IProvider> T getProviderByPath(String path, Class<? extends T> serviceClass) {
        // Builds a Postcard for the path and navigates it to obtain the provider. Class.cast
        // returns null for a null result and throws ClassCastException when the object is not a
        // serviceClass.
        return serviceClass.cast(ARouter.getInstance().build(path).navigation());
    }

    /**
     * 按builder中的参数以及intent中的extras、flags、action发起路由
     */
    public static void navigate(Intent intent, YWRouterParam builder) {
        // With either argument missing the call returns silently, without invoking the callback.
        if (builder == null || intent == null) {
            return;
        }
        // Extras, flags and action come from the intent. Path, uri, tag, timeout, animations,
        // context, request code and callback come from the param.
        performNavigation(builder.getPath(), builder.getUri(), intent.getExtras(), intent.getFlags(), intent.getAction(),
                builder.getTag(), builder.getTimeout(), builder.isGreenChannel(), builder.getEnterAnim(), builder.getExitAnim(),
                builder.getContext(), builder.getRequestCode(), builder.getCallback());
    }

    /**
     * 发起路由请求的具体实现
     */
    private static void performNavigation(String path,
                                          Uri uri,
                                          Bundle extras,
                                          int flags,
                                          String action,
                                          Object tag,
                                          int timeout,
                                          boolean greenChannel,
                                          int enterAnim,
                                          int exitAnim,
                                          Context context,
                                          int requestCode,
                                          NavigationCallback callback) {
        Postcard postcard;
        //path比uri优先级高
        if (!TextUtils.isEmpty(path)) {
            postcard = ARouter.getInstance().build(path);
        } else {
            if (uri != null) {
                postcard = ARouter.getInstance().build(uri);
            } else {
                Log.e("YWRouter", "path和uri不能同时为空");
                return;
            }
        }

        if (extras != null) {
            postcard.with(extras);
        }

        // A flags value of 0 leaves the Postcard's flags untouched, even for a non-Activity
        // context.
        if (flags != 0) {
            //非activity跳转时，必须设置Intent.FLAG_ACTIVITY_NEW_TASK属性
            postcard.withFlags((!(context instanceof Activity) && ((flags & Intent.FLAG_ACTIVITY_NEW_TASK) == 0)) ? (Intent.FLAG_ACTIVITY_NEW_TASK | flags) : flags);
        }

        if (!TextUtils.isEmpty(action)) {
            postcard.withAction(action);
        }

        if (null != tag) {  // Input tag
            postcard.setTag(tag);
        }

        // Zero or negative values keep ARouter's own timeout, and YWRouterParam defaults to 300.
        if (timeout > 0) {
            postcard.setTimeout(timeout);
        }

        // The green channel makes ARouter skip its interceptors for this navigation.
        if (greenChannel) {
            postcard.greenChannel();
        }

        // -1 marks an animation as unset. If only one of the two is set, the other is still passed
        // as -1.
        if (enterAnim != -1 || exitAnim != -1) {
            postcard.withTransition(enterAnim, exitAnim);
        }

        // requestCode is honoured only for an Activity context. The no-context path ignores both
        // the request code and the callback.
        if (context != null) {
            if (context instanceof Activity) {
                postcard.navigation((Activity) context, requestCode, callback);
            } else {
                postcard.navigation(context, callback);
            }

        } else {
            postcard.navigation();
        }
    }
}
