/*
 * Acts as a bridge to the pdf plugin: the "pluginname" extra must be "pdf", otherwise the activity
 * logs and finishes at once. The plugin is installed with the launch intent, and on success entry
 * is delayed so that at least DELAY_MILLIS pass from onCreate. The activity finishes itself when
 * the plugin reports entry complete or when installation fails.
 */
package com.qq.reader.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.qq.reader.component.logger.Logger;
import com.cydanex.interf.PluginInstallCallback;
import com.cydanex.module.pdf.ShadowPdfPluginUtil;
import com.cydanex.utils.ShadowLogUtil;
import com.tencent.matrix.trace.core.AppMethodBeat;
import com.tencent.shadow.dynamic.host.EnterCallback;
import com.tencent.shadow.dynamic.host.PluginManager;

public class PluginBrigeActivity extends ReaderBaseActivity {

    public static final String TAG = "PluginBrigeActivity";
    public static final long DELAY_MILLIS = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The start time captured here is read in the install callback to measure how long
        // installation took.
        long startTimeMillis = System.currentTimeMillis();
        Logger.d("haha","startTimeMillis = "+startTimeMillis);

        String pluginName = getIntent().getStringExtra("pluginname");
        if(!TextUtils.isEmpty(pluginName)){
            if("pdf".equals(pluginName)){
                ShadowLogUtil.logInfo("PluginBrigeActivity -> open pdf start");
                // The whole launch intent is passed on, and the install result supplies the
                // manager, plugin name and Bundle used for entry.
                ShadowPdfPluginUtil.installPdfPlugin(getIntent(), new PluginInstallCallback() {
                    @Override
                    public void onInstallSuccess(PluginManager pluginManager, String pluginName, Bundle intent) {

                        long endTimeMillis = System.currentTimeMillis();
                        Logger.d("haha","endTimeMillis = "+endTimeMillis);

                        long delayTimeMillis = endTimeMillis -startTimeMillis;
                        Logger.d("haha","before delayTimeMillis = "+delayTimeMillis);

                        //设置个基础值 300ms
                        if(delayTimeMillis < DELAY_MILLIS){
                            delayTimeMillis = (DELAY_MILLIS - delayTimeMillis);
                        }else{
                            delayTimeMillis = 0;
                        }

                        Logger.d("haha","after delayTimeMillis = "+delayTimeMillis);
                        // The post goes to the main looper, so entry runs on the main thread
                        // whichever thread delivers the install callback.
                        new Handler(Looper.getMainLooper()).postDelayed(()-> {
                            enterPlugin(pluginManager,pluginName,intent);
                        }, delayTimeMillis);
                    }
                    
                    private void enterPlugin(PluginManager pluginManager, String pluginName, Bundle intent){
                        // The loading-view callbacks do nothing. Only entry completion finishes
                        // this activity, and a failed entry leaves it open.
                        ShadowPdfPluginUtil.openPdfPlugin(pluginManager, pluginName, intent, new EnterCallback() {
                            @Override
                            public void onShowLoadingView(View view) {

                            }

                            @Override
                            public void onCloseLoadingView() {

                            }

                            @Override
                            public void onEnterComplete() {
                                if (PluginBrigeActivity.this != null) {
                                    PluginBrigeActivity.this.finish();
                                }
                            }

                            @Override
                            public void onFailed(String s) {
                            }
                        });
                    }

                    @Override
                    public void onInstallFailed(String msg) {
                        // An install failure closes the bridge without opening anything.
                        PluginBrigeActivity.this.finish();
                    }
                });
            }else{
                ShadowLogUtil.logInfo("PluginBrigeActivity -> open pdf error,plugin is not pdf");
                finish();
            }
        }else{
            ShadowLogUtil.logInfo("PluginBrigeActivity -> open pdf error,plugin is not pdf");
            finish();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        AppMethodBeat.at(this, hasFocus);
    }
}
