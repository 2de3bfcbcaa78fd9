package com.qq.reader.common.web.js;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;


import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.component.offlinewebview.web.core.JsBridge;
import com.qq.reader.component.offlinewebview.web.core.IWebView;
import com.qq.reader.login.client.api.define.LoginManager;

/**
 * Logs the user in (also for web pages, as the "readerlogin" handler) and then runs the next task
 * with 1 once the login screen reports success. An already logged-in user gets the task at once.
 */
public class JSLogin extends JsBridge.JsHandler {
    public static final String ACTION_LOGIN_OK = "com.xx.reader.loginok";
    /** The login screen's display type the app opens by default. */
    private static final int DEFAULT_LOGIN_TYPE = 0;

    /** A next task that hears the login result as onRedirectToLogin. */
    public abstract static class LoginListener implements ILoginNextTask {
        public abstract void onRedirectToLogin(int resultCode);

        @Override
        public final void onNextStep(int returnCode) {
            onRedirectToLogin(returnCode);
        }
    }

    private final Activity activity;
    private ILoginNextTask nextTask;
    private com.qq.reader.view.web.ILoginListener loginListener;
    private BroadcastReceiver loginReceiver;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    public JSLogin(Activity activity) {
        this.activity = activity;
    }

    /**
     * Whether the page goes to the destination url anew after a login: not when the destination is the page's
     * javascript callback ("javascript:..."), which loadCallBack runs instead.
     */
    public static boolean needReload(String destUrl) {
        return destUrl == null || !destUrl.startsWith("javascript:");
    }

    /** Runs the page's javascript callback that a login's destination names. */
    public static void loadCallBack(IWebView webView, String destUrl) {
        if (webView != null && destUrl != null) {
            webView.loadUrl(destUrl);
        }
    }

    /** The page holder that a login started from the page comes back to (reloaded when no next task is set). */
    public void setLoginListener(com.qq.reader.view.web.ILoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public void setNextLoginTask(ILoginNextTask nextTask) {
        this.nextTask = nextTask;
    }

    public void login() {
        loginWithFrom(-1);
    }

    /** from: the entry the login is started from (sent to the login screen for its stats). */
    public void loginWithFrom(int from) {
        if (LoginManager.isLogin()) {
            notifyNext(1);
            return;
        }
        if (activity == null) {
            return;
        }
        listenForLogin();
        LoginManager.startLoginDetailed(activity, DEFAULT_LOGIN_TYPE, from, false);
    }

    private void listenForLogin() {
        if (loginReceiver != null) {
            return;
        }
        final Context appContext = activity.getApplicationContext();
        loginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                stopListening(appContext);
                notifyNext(1);
            }
        };
        appContext.registerReceiver(loginReceiver, new IntentFilter(ACTION_LOGIN_OK), Context.RECEIVER_NOT_EXPORTED);
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                if (a == activity) {
                    stopListening(appContext);
                }
            }
        };
        activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    private void stopListening(Context context) {
        if (loginReceiver != null) {
            try {
                context.unregisterReceiver(loginReceiver);
            } catch (IllegalArgumentException ignored) {
            }
            loginReceiver = null;
        }
        if (lifecycleCallbacks != null) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            lifecycleCallbacks = null;
        }
    }

    private void notifyNext(int result) {
        if (nextTask != null) {
            nextTask.onNextStep(result);
        } else if (result == 1 && loginListener != null) {
            // Without a next task, the page holder reloads the page for the signed-in user.
            loginListener.reload();
        }
    }
}
