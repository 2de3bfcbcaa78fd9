/*
 * Registers the app's broadcast receivers against the application context in one pass. It uses a
 * reusable builder that holds one receiver, its filter and an export flag at a time. Each chain
 * must start with setReceiver, which creates a fresh filter, then add actions, and end with
 * register, which clears the receiver and flag so the next chain starts clean.
 */
package com.qq.reader.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.qq.reader.common.abtest.ABTestReceiver;
import com.qq.reader.common.login.LoginBroadcastReceiver;
import com.qq.reader.common.login.LoginTokenRefreshReceiver;
import com.qq.reader.common.login.LogoutReceiver;
import com.qq.reader.common.readertask.NetworkStateForConfig;
import com.tencent.qmethod.pandoraex.monitor.ReceiverMonitor;
import com.xx.reader.ReaderApplication;
import com.xx.reader.common.Constant;
import com.xx.reader.ttsplay.TTSMediaButtonReceiver;

public class BroadcastReceiverRegister {

    public void registerAll() {

        // One builder instance is reused for every registration below; register resets its
        // receiver and flag between chains.
        ReceiverRegister rc = new ReceiverRegister();

        // 与服务器配置相关
        rc.setReceiver(new NetworkStateForConfig())
                .addAction("android.net.conn.CONNECTIVITY_ACTION")
                .addAction("android.net.conn.CONNECTIVITY_CHANGE").register();
        rc.setReceiver(new AppCategoryGotoAllReceiver()).addAction(Constant.appCategoryGotoAllAction).register();

        rc.setReceiver(new LogoutReceiver()).addAction("com.xx.reader.login.out").register();
        // This is the only receiver flagged not exported, so it alone gets RECEIVER_NOT_EXPORTED
        // on newer Android versions.
        rc.setReceiver(new DBMarkReceiver()).addAction(Constant.dbUpdateAction).notExported().register();

        //切换账号，当账号变化时，刷新ABTest信息
        rc.setReceiver(new ABTestReceiver()).addAction("com.xx.reader.login.out")
                .addAction("com.xx.reader.loginok")
                .addAction(Constant.switchUserLikeAction).addAction("com.xx.reader.get.qimei")
                .addAction("com.xx.reader_agree_protocol").register();


        rc.setReceiver(new LoginBroadcastReceiver())
                .addAction("com.xx.reader.loginok").register();
        rc.setReceiver(new LoginTokenRefreshReceiver()).addAction("com.qq.reader.tokenrefresh").register();
        rc.setReceiver(new TTSMediaButtonReceiver()).addAction("android.intent.action.MEDIA_BUTTON").register();
    }


    /**
     * The builder is not usable until setReceiver is called with a non-null receiver, since that
     * is what creates the filter.
     */
    class ReceiverRegister {
        private BroadcastReceiver receiver;

        private IntentFilter filter;

        private boolean notExported;

        ReceiverRegister notExported() {
            notExported = true;
            return this;
        }

        /**
         * Actions are ignored while filter is null, which holds until the first non-null receiver
         * is set.
         */
        ReceiverRegister addAction(String act) {
            if (filter != null) {
                filter.addAction(act);
            }
            return this;
        }

        /**
         * Nothing is registered when the receiver is null. A failure is caught and printed, so one
         * bad registration does not stop the rest of registerAll.
         */
        void register() {
            if (receiver != null) {
                try {
                    // The explicit flag is passed only on Android 13 (TIRAMISU) and above. Older
                    // versions, and receivers not flagged, go through ReceiverMonitor with no
                    // flag.
                    if (notExported && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        ReaderApplication.getApplicationImp().registerReceiver(receiver, filter,
                                Context.RECEIVER_NOT_EXPORTED);
                    } else {
                        ReceiverMonitor.registerReceiver(ReaderApplication.getApplicationImp(),
                                receiver, filter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
            // The filter is left as is; the next non-null setReceiver replaces it with a new one.
            receiver = null;
            notExported = false;
        }

        /**
         * With a null receiver the previous filter stays in place, and the following register does
         * nothing.
         */
        ReceiverRegister setReceiver(BroadcastReceiver receiver) {
            this.receiver = receiver;

            if (receiver != null) {
                filter = new IntentFilter();
            }
            return this;
        }
    }
}
