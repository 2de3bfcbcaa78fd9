/*
 * Decides, on each synthesis attempt, whether to stay online (0) or fall back to offline synthesis
 * (1). It weighs a skip counter, the last error code, a running total of retries and the current
 * network class. The constructor samples the network type and registers this object as a receiver
 * of connectivity broadcasts, so onReceive keeps networkType current until unregisterNetReceiver
 * detaches it and resets the running retries. checkRetry and both setters are synchronized;
 * networkType and skipCount are also volatile because onReceive writes networkType without the
 * lock.
 */
package com.qq.reader.wxtts.request;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.com.yuewen.TtsLogReport;
import com.qq.reader.wxtts.log.Log;
import com.qq.reader.wxtts.log.RdmEvent;
import com.qq.reader.wxtts.sdk.InitParams;
import com.qq.reader.wxtts.util.Utils;
import com.tencent.qmethod.pandoraex.monitor.NetworkMonitor;
import com.tencent.qmethod.pandoraex.monitor.ReceiverMonitor;

public class RequestModelCheck extends BroadcastReceiver {

    private static final String TAG = Utils.getLogTag("NetCheck");
    private final InitParams initParams;

    private final Context context;
    private volatile boolean registered = false;
    private volatile int skipCount = 0;
    /**
     * Encoding used by checkRetry: -1 disconnected or a transport other than mobile and Wi-Fi, 0
     * unknown or a failed query, 1 Wi-Fi, 2 to 5 the mobile generation.
     */
    private volatile int networkType = 0;
    /**
     * Running total of per-sentence downgrades, separate from the checkRetry parameter of the same
     * name; once it reaches 10, every check downgrades until unregisterNetReceiver resets it.
     */
    private int retryCount = 0;
    /**
     * Last code stored by setLastErrorCode; it starts at 0, which isServerError does not match.
     */
    private int lastErrorCode;

    public RequestModelCheck(Context context, InitParams initParams) {
        this.initParams = initParams;
        this.context = context;
        networkType = getNetworkType(context);
        registerNetReceiver();
    }

    /**
     * Gives 0 when READ_PHONE_STATE is not granted, the telephony service is missing or the radio
     * type is unlisted, so no path in this code returns null.
     */
    @Nullable
    private Integer getMobileNetworkType(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                int networkType = NetworkMonitor.getNetworkType(telephonyManager);
                switch (networkType) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return 2;//2g
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        return 3;//3g
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return 4;//4g
                    case TelephonyManager.NETWORK_TYPE_NR:
                        return 5;//5g
                    default:
                        return 0;
                }
            }
        }
        return 0;
    }

    /**
     * Examples: an active Wi-Fi link gives 1, a connected LTE link gives 4, no active network
     * gives -1, and an exception gives 0, which checkRetry does not count as a poor network.
     */
    private int getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = NetworkMonitor.getActiveNetInfo(cm);
            if (info != null && info.isConnected()) {
                int type = NetworkMonitor.getType(info);
                switch (type) {
                    case ConnectivityManager.TYPE_MOBILE: {
                        Integer mobileNetType = getMobileNetworkType(context);
                        Log.debug(TAG, "TYPE_MOBILE " + mobileNetType);
                        return mobileNetType == null ? 0 : mobileNetType;
                    }
                    case ConnectivityManager.TYPE_WIFI: {
                        Log.debug(TAG, "TYPE_WIFI ");
                        return 1;//WIFI
                    }
                    default:
                        // Connected transports other than mobile and Wi-Fi fall here, so
                        // checkRetry treats them like a lost connection.
                        return -1;
                }
            } else {
                return -1;// not connected
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Always logs the reason; it sends a downgradeEvent only when reporting is enabled, passing
     * the reason as tag and the given number as scene.
     */
    private void reportDowngrade(String downgradeTag, int sentence) {
        Log.debug(TAG, "change request voice down grade " + downgradeTag + " " + sentence);
        if (TtsLogReport.getInstance().isEnabled()) {
            TtsLogReport
                    .getInstance()
                    .report(RdmEvent.downgradeEvent, downgradeTag, 1, TtsLogReport.newExtra()
                            .setScene(sentence).build(), true, 10);
        }
    }

    /**
     * The flag stops a second registration; if registration throws, the flag stays false and
     * networkType keeps the value sampled in the constructor.
     */
    private void registerNetReceiver() {
        try {
            if (registered) {
                return;
            }
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            ReceiverMonitor.registerReceiver(context, this, intentFilter);
            registered = true;
            Log.debug(TAG, "register net work change success");
        } catch (Exception e) {
            e.printStackTrace();
            Log.debug(TAG, "register net work change fail " + e.getMessage());
        }
    }

    // Returns the mode to use: 0 stays online, 1 falls back to offline synthesis.
    public synchronized int checkRetry(int module, int retryCount, int sentenceId) {
        if (skipCount > 0) {
            // Each call inside a skip window uses up one slot without reporting, so
            // setSkipCount(3) makes the next three calls return 1.
            skipCount--;
            return 1;
        } else if (isServerError(lastErrorCode)) {
            reportDowngrade("server_error", sentenceId);
            return 1;
        } else {
            if (this.retryCount >= 10) {
                reportDowngrade("max_retry", sentenceId);
                return 1;
            } else if (networkType == -1 || networkType == 2 || networkType == 3) {
                reportDowngrade("poor_net", sentenceId);
                return 1;
            } else {
                // In online mode (0), up to two attempts stay online and the third goes offline.
                // Any other module with good conditions gets 0, so an offline library is switched
                // back online.
                if (module == 0) {
                    if (retryCount > 2) {
                        this.retryCount++;
                        reportDowngrade("sentence_retry", sentenceId);
                        return 1;
                    } else {
                        Log.debug(TAG, " use online check on online " + sentenceId);
                        return 0;
                    }
                }
                Log.debug(TAG, " use online check on offline" + sentenceId);
                return 0;
            }
        }
    }

    /**
     * If unregistering throws, the registered flag and running total keep their values.
     */
    public void unregisterNetReceiver() {
        try {
            ReceiverMonitor.unregisterReceiver(context, this);
            retryCount = 0;
            registered = false;
            Log.debug(TAG, "release net work change  ");
        } catch (Exception e) {
            e.printStackTrace();
            Log.debug(TAG, "release net work change fail " + e.getMessage());
        }
    }

    public synchronized void setLastErrorCode(int code) {
        this.lastErrorCode = code;
    }

    public synchronized void setSkipCount(int skipCount) {
        this.skipCount = skipCount;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Log.debug(TAG, "onReceive net work change");
            // Re-queries with the broadcast's context; a failure leaves the previous value in
            // place.
            networkType = getNetworkType(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Server-side error codes 500, 501, 502
    private boolean isServerError(int code) {
        return code == 500 ||
                code == 501 ||
                code == 502;
    }
}
