/*
 * Service that runs the floating event monitor. On creation it registers as the
 * FloatActionController callback, shows the floating window and turns debug mode on in
 * RDMDelegate. It also registers two receivers, one for closed system dialogs and one for event
 * broadcasts. onDestroy turns debug off, removes the window after a delay and unregisters both
 * receivers; events reaching dispatchEvent are passed on to FloatWindowManager.
 */
package com.xx.reader.monitor.ubt;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.qq.reader.common.monitor.RDMDelegate;
import com.qq.reader.common.monitor.debug.EventModel;
import com.tencent.qmethod.pandoraex.monitor.ReceiverMonitor;

public class FloatMonkService extends Service implements FloatCallBack {

    private HomeWatcherReceiver homeReceiver;

    private BuriedPointReceiver eventReceiver;

    /**
     * 显示悬浮窗
     * */
    private void showFloatWindow() {
        FloatWindowManager.show(this);
    }

    @Override
    public void dispatchEvent(EventModel eventModel) {
        FloatWindowManager.updateEvent(eventModel);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        FloatActionController.getInstance().registerCallback(this);

        showFloatWindow();

        homeReceiver = new HomeWatcherReceiver();
        eventReceiver = new BuriedPointReceiver();

        RDMDelegate.setDebugEnabled(true);

        final IntentFilter closeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

        /* 调用这个方法完成对 homeReceiver 的注册 */
        ReceiverMonitor.registerReceiver(this, homeReceiver,
                closeFilter);

        final IntentFilter eventFilter = new IntentFilter();
        // Only broadcasts with this action reach eventReceiver.
        eventFilter.addAction("com.qq.reader.common.monitor.event");
        ReceiverMonitor.registerReceiver(this, eventReceiver, eventFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        RDMDelegate.setDebugEnabled(false);

        FloatWindowManager.removeViewDelayed();
        if (homeReceiver != null) {
            ReceiverMonitor.unregisterReceiver(this, homeReceiver);
        }
        if (eventReceiver != null) {
            ReceiverMonitor.unregisterReceiver(this, eventReceiver);
        }
    }
}
