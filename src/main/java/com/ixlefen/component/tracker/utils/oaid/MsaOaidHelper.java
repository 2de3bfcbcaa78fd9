/*
 * Gets device identifiers from the MSA OAID SDK and turns its asynchronous callback into a
 * blocking result. fetchOaid first runs initSdk, which loads the certificate, sets the SDK
 * timeout, starts the SDK with this object as listener and maps the returned code to a message.
 * Unless that code is a failure code, fetchOaid then waits on oaidQueue, up to the configured
 * timeout, for the identifiers onSupport puts there. OaidResultWaitThread reads the same queue,
 * options and mainHandler to deliver the result on the main thread instead.
 */
package com.ixlefen.component.tracker.utils.oaid;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public class MsaOaidHelper implements IIdentifierListener {

    /**
     * Unbounded, so offer in onSupport never fails. Whichever waiter polls first takes the entry.
     */
    final BlockingQueue<OaidInfo> oaidQueue = new LinkedBlockingDeque<>();
    /**
     * Set once when the class loads. A load failure is only logged as a warning later, and the SDK
     * calls are still attempted.
     */
    private static boolean nativeLoadFailed;
    private final Logger logger;
    final OAIDTrackerOptions options;
    /**
     * Keeps a successful certificate load for this instance so later calls on it skip InitCert.
     */
    private boolean certReady;
    /**
     * Created lazily by OaidResultWaitThread and reused by later posts.
     */
    Handler mainHandler;

    static {
        try {
            System.loadLibrary("msaoaidsec");
            nativeLoadFailed = false;
        } catch (Throwable e) {
            nativeLoadFailed = true;
            e.printStackTrace();
        }
    }

    public MsaOaidHelper(OAIDTrackerOptions options) {
        this.options = options;
        logger = new Logger(options.isLogEnabled());
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @NonNull
    private OaidFetchResult initSdk(@NonNull Context context) {
        OaidFetchResult deviceIds = new OaidFetchResult();
        // Below API 21 the SDK is not called at all, and -1002 is returned with its message.
        if (Build.VERSION.SDK_INT < 21) {
            deviceIds.setResult(-1002, "OAID SDK 仅支持 Api 21 及以上安卓版本使用");
            return deviceIds;
        }
        String resultMsg;
        int code;
        try {
            //env
            if (nativeLoadFailed) {
                logger.logWarning("MsaOaidHelper", "OAID SDK so load failed");
            }
            // Only a warning: an SDK reporting a different version code is still used.
            if (MdidSdkHelper.SDK_VERSION_CODE != 20220520) {
                logger.logWarning("MsaOaidHelper", "OAID SDK version not match MsaOaidHelper version");
            }
            // Short-circuit evaluation calls InitCert only while certReady is false and stores its
            // outcome. A failure is logged, but initialisation continues.
            if (!certReady && !(certReady = MdidSdkHelper.InitCert(context, options.getAppId()))) {
                logger.logWarning("MsaOaidHelper", "getDeviceIds: cert init failed");
            }

            //sync,async
            MdidSdkHelper.setGlobalTimeout(this.options.getTimeout());
            // Passing this registers onSupport as the callback. The identifiers may arrive during
            // this call or later, and in either case they land in oaidQueue.
            code = MdidSdkHelper.InitSdk(context, this.options.isLogEnabled(), this);
            // The code is stored as returned, with a matching message. Unknown codes also get a
            // warning, and isFailureCode later decides whether waiting is worthwhile.
            switch (code) {
                case 1008614:
                    resultMsg = "result delay (async)";
                    break;
                case 1008615:
                    resultMsg = "sdk call error";
                    break;
                case 1008611:
                    resultMsg = "manufacturer not supported";
                    break;
                case 1008612:
                    resultMsg = "device not supported";
                    break;
                case 1008613:
                    resultMsg = "failed to load config file";
                    break;
                case 1008616:
                    resultMsg = "cert not init or check not pass";
                    break;
                case 1008610:
                    resultMsg = "result ok (sync)";
                    break;
                default:
                    resultMsg = "getDeviceIds: unknown code: " + code;
                    logger.logWarning("MsaOaidHelper", resultMsg);

            }
        } catch (Throwable t) {
            // Any throwable from the SDK calls becomes code -1001, which isFailureCode treats as
            // failure.
            logger.logThrowable(t);
            resultMsg = "oaid sdk 初始化出现异常";
            code = -1001;
        }
        deviceIds.setResult(code, resultMsg);
        return deviceIds;
    }

    /**
     * 获取oaid，同步获取
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @NonNull
    @WorkerThread
    public OaidFetchResult fetchOaid(@NonNull Context context) {
        OaidFetchResult deviceIds = initSdk(context);
        // Success codes and unlisted codes lead to a wait. On failure codes the info stays null
        // and timedOut stays false.
        if (!isFailureCode(deviceIds.getCode())) {
            OaidInfo info = null;
            try {
                // Waits at most the options timeout, 2000 ms by default. An interrupt is logged
                // and then treated like a timeout.
                info = oaidQueue.poll(this.options.getTimeout(), TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                logger.logThrowable(e);
            }
            if (info == null) {
                deviceIds.setTimedOut(true);
            }
            deviceIds.setInfo(info);
        }
        return deviceIds;
    }

    /**
     * MSA sdk 回调，将取到的ID放入队列
     *
     * @param idSupplier
     */
    @Override
    public void onSupport(@Nullable IdSupplier idSupplier) {
        // A null supplier still produces an entry holding empty strings, so a waiter is released
        // instead of timing out.
        OaidInfo info = new OaidInfo();
        if (idSupplier != null) {
            info.setOaid(idSupplier.getOAID());
            info.setVaid(idSupplier.getVAID());
            info.setAaid(idSupplier.getAAID());
        }
        this.oaidQueue.offer(info);
    }

    /**
     * 针对返回code 的逻辑判断若 return true 则针对OAID不会发起同步获取的请求
     *
     * @param code
     * @return
     */
    private boolean isFailureCode(int code) {
        // 1008614 (async) and 1008610 (sync) fall through to false, as does any code not listed.
        switch (code) {
            case -1001:
            case 1008611:
            case 1008612:
            case 1008613:
            case 1008615:
            case 1008616:
                return true;
            default:
                return false;
        }
    }
}
