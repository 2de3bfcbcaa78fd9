/*
 * Prepares and launches the PDF plugin in two steps. installPdfPlugin first checks that the intent
 * names the "pdf" plugin. It then builds the launch bundle on the handler's executor and waits for
 * ShadowPluginManangerHandler.checkPluginManager. When that succeeds, it looks up the plugin UUID
 * in the database and hands the manager, UUID and bundle to the caller. The caller passes these
 * same three values to openPdfPlugin, which enters the plugin and relays each stage of the launch
 * to the given EnterCallback.
 */
package com.cydanex.module.pdf;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.cydanex.db.ShadowPluginDBHelper;
import com.cydanex.interf.PluginInstallCallback;
import com.cydanex.pluginmanager.ShadowPluginManangerHandler;
import com.cydanex.utils.ShadowLogUtil;
import com.tencent.shadow.dynamic.host.EnterCallback;
import com.tencent.shadow.dynamic.host.PluginManager;
import com.xx.reader.ReaderApplication;

public class ShadowPdfPluginUtil {


    /**
     * 加载插件
     *
     * @param intent 从哪个Intent来的
     */
    public static void installPdfPlugin(final Intent intent, final PluginInstallCallback callback) {
        // A null intent or a non-pdf plugin name fails at once on the calling thread, before any
        // work is queued.
        if (intent == null) {
            ShadowLogUtil.logInfo("ShadowPdfPluginUtil.installPDFPlugin() -> error : intent == null");

            if (callback != null) {
                callback.onInstallFailed("ShadowPdfPluginUtil.installPDFPlugin() -> error : intent == null");
            }

            return;
        }

        String pluginType = intent.getStringExtra("pluginname");
        if (TextUtils.isEmpty(pluginType) || !"pdf".equals(pluginType)) {
            ShadowLogUtil.logInfo("ShadowPdfPluginUtil.installPDFPlugin() -> error : 不是PDF插件");
            if (null != callback) {
                callback.onInstallFailed("ShadowPdfPluginUtil.installPDFPlugin() -> error : 不是PDF插件");
            }
            return;
        }

        // The rest runs later on the handler's single-thread executor, so in these cases the
        // callback is never invoked before installPdfPlugin returns.
        ShadowPluginManangerHandler.getInstance().executor.execute(new Runnable() {
            @Override
            public void run() {
                //启动参数
                Bundle bundle = new Bundle();
                // The part key and the activity class name tell the plugin manager which plugin
                // part to load and which activity inside it to start.
                bundle.putString("SHADOW_PLUGIN_KEY_PLUGIN_PART_KEY", "pdf-plugin-app");//需要启动的partKey
                bundle.putString("SHADOW_PLUGIN_KEY_ACTIVITY_CLASSNAME", "qqreader.testpluginapplication.MuPDFActivity");//需要启动的Activity全称

                // The intent's extras are passed on to the plugin activity; a new Bundle is used
                // when the intent carries none, so the action can still be added.
                Bundle extrasBundle = intent.getExtras();//启动Activity所需的Bundle
                if (extrasBundle == null) {
                    extrasBundle = new Bundle();
                }
                extrasBundle.putString("SHADOW_PLUGIN_KEY_ACTION", Intent.ACTION_VIEW);
                // The extras are nested under their own key rather than merged into the launch
                // bundle.
                bundle.putBundle("SHADOW_PLUGIN_KEY_EXTRAS", extrasBundle);


                //加载PluginManager
                ShadowPluginManangerHandler.getInstance().checkPluginManager(new ShadowPluginManangerHandler.PluginManagerCallback() {
                    @Override
                    public void onSuccess(PluginManager pluginManager) {
                        // checkPluginManager can report success with a null manager, because
                        // loadPluginManager returns null when the updater finds no latest file;
                        // that case and a missing UUID both end in onInstallFailed.
                        String pluginUUID = ShadowPluginDBHelper.getInstance().getPluginUUID2("plugin_name_pdf");
                        if (null == pluginManager || TextUtils.isEmpty(pluginUUID)) {
                            ShadowLogUtil.logInfo("ShadowPdfPluginUtil.installPDFPlugin() -> error : pluginManager == null || TextUtils.isEmpty(pluginUUID)");
                            if (null != callback) {
                                callback.onInstallFailed("ShadowPdfPluginUtil.installPDFPlugin() -> error : pluginManager == null || TextUtils.isEmpty(pluginUUID)");
                            }
                            return;
                        }
                        ShadowLogUtil.logInfo("ShadowPdfPluginUtil.installPDFPlugin() -> 安装插件成功");

                        if (callback != null) {
                            // The manager, UUID and bundle passed here are exactly the three
                            // inputs that openPdfPlugin needs.
                            callback.onInstallSuccess(pluginManager, pluginUUID,bundle);
                        }

                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        // The handler's message is prefixed with this method's name so the log
                        // shows which step failed.
                        String msg = "ShadowPdfPluginUtil.installPDFPlugin() -> error : " + errorMsg;
                        ShadowLogUtil.logInfo(msg);
                        if (null != callback) {
                            callback.onInstallFailed(msg);
                        }
                    }
                });
            }
        });
    }

    /**
     * 打开插件
     */
    public static void openPdfPlugin(PluginManager pluginManager, String pluginUUID, Bundle bundle, final EnterCallback enterCallback) {
        // Any missing input fails through enterCallback without calling enter; enterCallback may
        // itself be null.
        if (null == pluginManager || TextUtils.isEmpty(pluginUUID) || bundle == null) {
            ShadowLogUtil.logInfo("ShadowPdfPluginUtil.openPDFPlugin() -> error : pluginManager==null || uuid is empty || bundle==null");
            if (enterCallback != null) {
                enterCallback.onFailed("ShadowPdfPluginUtil.openPDFPlugin() -> error : pluginManager==null || uuid is empty || bundle==null");
            }
            return;
        }

        ShadowLogUtil.logInfo("ShadowPdfPluginUtil.openPDFPlugin() -> start");
        // A wrapping EnterCallback logs each launch stage and forwards it to enterCallback, but
        // only when that is not null.
        pluginManager.enter(ReaderApplication.getApplicationImp(), pluginUUID, 1002L, bundle, new EnterCallback() {
            @Override
            public void onShowLoadingView(View view) {
                //显示加载中view
                ShadowLogUtil.logInfo("ShadowPdfPluginUtil.openPDFPlugin() -> onShowLoadingView");
                if(enterCallback != null){
                    enterCallback.onShowLoadingView(view);
                }
            }

            @Override
            public void onCloseLoadingView() {
                //关闭加载中view
                ShadowLogUtil.logInfo("ShadowPdfPluginUtil.openPDFPlugin() -> onCloseLoadingView");
                if(enterCallback != null){
                    enterCallback.onCloseLoadingView();
                }
            }

            @Override
            public void onEnterComplete() {
                ShadowLogUtil.logInfo("ShadowPdfPluginUtil.openPDFPlugin() -> onEnterComplete");
                if(enterCallback != null){
                    enterCallback.onEnterComplete();
                }
            }

            @Override
            public void onFailed(String reason) {
                ShadowLogUtil.logInfo("ShadowPdfPluginUtil.openPDFPlugin() -> onFailed, errMsg=" + reason);
                if (enterCallback != null) {
                    enterCallback.onFailed(reason);
                }
            }
        });
    }

}
