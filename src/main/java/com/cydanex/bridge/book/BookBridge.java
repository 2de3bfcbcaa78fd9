package com.cydanex.bridge.book;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.cydanex.db.ShadowPluginDBHelper;
import com.cydanex.pluginmanager.ShadowPluginManangerHandler;
import com.cydanex.utils.ShadowLogUtil;
import com.tencent.shadow.dynamic.host.EnterCallback;
import com.tencent.shadow.dynamic.host.PluginManager;
import com.xx.reader.ReaderApplication;

/**
 * The way from the host into the card plugin's page of one book for one user. The card plugin is
 * entered through the plugin manager as the PDF plugin is (ShadowPdfPluginUtil): with its uuid that
 * the plugin database keeps once it is installed, and the user and book in the extras. Without the
 * installed plugin nothing opens (a log line tells it).
 */
public class BookBridge {

    /** The card plugin's name in the plugin database. */
    public static final String PLUGIN_NAME = "plugin_name_card";
    /** Entering a plugin to start its activity (as the PDF plugin is entered). */
    private static final long FROM_ID_START_ACTIVITY = 1002L;

    public static void open(final String userId, final String bookId, final Bundle extras) {
        if (TextUtils.isEmpty(bookId)) {
            ShadowLogUtil.logInfo("BookBridge.open() -> error : no book");
            return;
        }
        ShadowPluginManangerHandler.getInstance().checkPluginManager(new ShadowPluginManangerHandler.PluginManagerCallback() {
            @Override
            public void onSuccess(PluginManager pluginManager) {
                String uuid = ShadowPluginDBHelper.getInstance().getPluginUUID2(PLUGIN_NAME);
                if (pluginManager == null || TextUtils.isEmpty(uuid)) {
                    ShadowLogUtil.logInfo("BookBridge.open() -> error : card plugin not installed");
                    return;
                }
                Bundle extrasBundle = extras != null ? new Bundle(extras) : new Bundle();
                extrasBundle.putString("userId", userId);
                extrasBundle.putString("bookId", bookId);
                Bundle bundle = new Bundle();
                bundle.putBundle("SHADOW_PLUGIN_KEY_EXTRAS", extrasBundle);
                pluginManager.enter(ReaderApplication.getApplicationImp(), uuid, FROM_ID_START_ACTIVITY, bundle, new EnterCallback() {
                    @Override
                    public void onShowLoadingView(View view) {
                    }

                    @Override
                    public void onCloseLoadingView() {
                    }

                    @Override
                    public void onEnterComplete() {
                        ShadowLogUtil.logInfo("BookBridge.open() -> entered for book " + bookId);
                    }

                    @Override
                    public void onFailed(String reason) {
                        ShadowLogUtil.logInfo("BookBridge.open() -> failed, " + reason);
                    }
                });
            }

            @Override
            public void onFailure(String msg) {
                ShadowLogUtil.logInfo("BookBridge.open() -> no plugin manager, " + msg);
            }
        });
    }
}
