package com.ixlefen.dataReporter.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixlefen.dataReporter.YWDataReporter;
import com.ixlefen.dataReporter.utils.NetUtils;

/**
 * Registered by YWDataReporter for connectivity changes: once a network is up, the reporters are woken to send
 * what they hold.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (NetUtils.isNetworkAvailable(context)) {
            YWDataReporter.getInstance().wakeUpReporters();
        }
    }
}
