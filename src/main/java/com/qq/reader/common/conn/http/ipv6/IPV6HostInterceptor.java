/*
 * Rewrites OkHttp requests between paired IPv4 and IPv6 host names and records the timing and
 * outcome of each attempt. intercept looks the request host up in IPV6HostRedirector, and hosts
 * without a holder pass straight through. For known hosts, the provider's strategy type, or "1"
 * for whitelisted paths, picks the route. Strategy "2" moves IPv6-named requests to the IPv4 name.
 * Strategy "1" tries the IPv6 name once the holder's IPv4 expiry has passed and falls back to the
 * IPv4 name on failure, moving that expiry forward. Each strategy attempt runs through
 * proceedWithStrategy, and the holder's IPv4 expire time is the state shared across requests.
 */
package com.qq.reader.common.conn.http.ipv6;

import android.os.Build;
import android.text.TextUtils;

import com.qq.reader.common.Init;
import com.qq.reader.common.conn.http.interf.IPV6StrategyProvider;
import com.qq.reader.component.logger.Logger;
import com.ixlefen.component.rdm.RDM;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http.RealInterceptorChain;

public class IPV6HostInterceptor implements Interceptor {

    private IPV6StrategyProvider strategyProvider;

    /**
     * 重试次数
     */
    private int maxRetryCount = 1;

    /**
     * 每次重试之间间隔
     */
    private final long retryDelayMs = 100;

    public IPV6HostInterceptor(IPV6StrategyProvider strategyProvider) {
        this.strategyProvider = strategyProvider;
    }

    /**
     * Overwrites a field even when it is final by clearing the FINAL bit in Android's internal
     * access flags before Field.set. A null field does nothing, and any reflection failure is
     * printed and swallowed rather than thrown.
     */
    static void forceSetField(Field field, Object obj, Object newValue){
        if(field == null){
            return;
        }
        try {
            field.setAccessible(true);
            int sdkVersion = Build.VERSION.SDK_INT;
            // From API 23 the flags sit on the Field object itself, and on API 21 and 22 on the
            // object held in its artField. Below API 21 nothing is written.
            if(sdkVersion >= Build.VERSION_CODES.M) {
                Field mModifiersField = Field.class.getDeclaredField("accessFlags");
                mModifiersField.setAccessible(true);
                mModifiersField.setInt(field,field.getModifiers() & ~Modifier.FINAL);
                field.set(obj, newValue);
            }else if(sdkVersion >= Build.VERSION_CODES.LOLLIPOP){
                Field mFieldField = Field.class.getDeclaredField("artField");
                mFieldField.setAccessible(true);
                Object mArtFiledObj = mFieldField.get(field);
                Field mModifiersField = mArtFiledObj.getClass().getDeclaredField("accessFlags");
                mModifiersField.setAccessible(true);

                mModifiersField.setInt(mArtFiledObj,field.getModifiers() & ~Modifier.FINAL);
                field.set(obj,newValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs one attempt and always records path, host, strategy, duration, error flag and response
     * code. An IOException is rethrown after being recorded, so callers still see it.
     */
    private Response proceedWithStrategy(Chain chain, Request request, String strategy) throws IOException {
        List<String> errMsgList = new ArrayList<>();
        boolean hasError = false;

        long start = System.currentTimeMillis();

        Response response = null;

        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            hasError = true;
            e.printStackTrace();
            errMsgList.add(e.toString());
            throw e;
        } finally {
            String errMsg = "";
            int responseCodeTemp = -1;
            if (response != null) {
                responseCodeTemp = response.code();
            }
            String path = request.url().encodedPath();
            String host = request.url().host();
            long end = System.currentTimeMillis();
            long duration = end - start;
            HashMap<String, String> extInfo = new HashMap<>();
            extInfo.put("path", path);
            extInfo.put("host", host);
            extInfo.put("strategy", strategy);
            extInfo.put("duration", "" + duration);
            // The result entry holds hasError, so "true" means an IOException was thrown.
            // responseCode stays -1 when there is no response.
            extInfo.put("result", "" + hasError);
            extInfo.put("responseCode", responseCodeTemp + "");

            // Joins the collected messages with ";". With the single catch above there is at most
            // one entry.
            for (int i = 0; i < errMsgList.size(); i++) {
                String emr = errMsgList.get(i);
                errMsg = errMsg + emr;
                if (i != (errMsgList.size() - 1)) {
                    errMsg = errMsg + ";";
                }
            }

            if (!TextUtils.isEmpty(errMsg)) {
                extInfo.put("errMsg", errMsg);
            }

            // Warns on failures and slow calls: a 3200 ms call returning 404 is logged here, but a
            // 2999 ms success is not.
            if (hasError || duration >= 3000) {
                Logger.w("IPV6HostInterceptor", "request error :" + extInfo.toString());
            }

            Logger.d("IPV6HostInterceptor", "final url:" + request.url().toString());

            // Success is reported only when isSuccessful is true, meaning a 2xx code. A thrown
            // exception or a 404 both report false.
            if (response != null && response.isSuccessful()) {
                RDM.stat("smart_host_request", true, duration, 0, extInfo, true, false,
                        Init.applicationContext);
            } else {
                RDM.stat("smart_host_request", false, duration, 0, extInfo, true, false,
                        Init.applicationContext);
            }
        }
        return response;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = null;

        Field connectTimeField = null;
        Chain chainTemp = null;
        // The connect timeout can only be changed on RealInterceptorChain. For any other chain, or
        // if the lookup fails, connectTimeField stays null and forceSetField later does nothing.
        if (chain instanceof RealInterceptorChain) {
            chainTemp = chain;
            try {
                connectTimeField = RealInterceptorChain.class.getDeclaredField("connectTimeout");
            } catch (Exception e) {
                chainTemp = null;
                e.printStackTrace();
            }
        }

        Request request = chain.request();
        HttpUrl httpUrl = request.url();

        String host = httpUrl.host();
        String path = httpUrl.encodedPath();

        // Only hosts registered in IPV6HostRedirector are candidates for rewriting.
        boolean isRealHost = !TextUtils.isEmpty(request.url().toString()) && IPV6HostRedirector.isRedirectHost(host);

        if (isRealHost) {
            IPV6HostHolder holder = IPV6HostRedirector.getHolder(host);
            long ipv4ExpireTime = holder.getIpv4ExpireTime();
            long memintervak = 0;
            String currStrategy = null;
            IPV6SelectStrategy strategyObj = null;
            // getSelectStrategy is called twice, so with IPV6StrategyProviderImpl the
            // configuration is read and a new object is built each time.
            if (strategyProvider != null && strategyProvider.getSelectStrategy() != null) {
                strategyObj = strategyProvider.getSelectStrategy();
                currStrategy = strategyObj.getType();
                memintervak = strategyObj.getIntervalMs();
            }

            // 如果path存在于IPV6强制请求链接白名单，则设置缓存周期为60分钟，且使用策略"1"
            if (IPV6ForceConnWhiteList.isInWhiteList(path)) {
                // The whitelist overrides the provider's type and interval, even when the provider
                // gave none.
                memintervak = 60 * 60 * 1000;//60分钟
                currStrategy = "1";
            }

            // With no strategy, the request is sent unchanged and no stat is reported.
            if (currStrategy == null) {
                response = chain.proceed(request);
            } else if (currStrategy.equals("2")) {
                if (holder.isIpv6Host(host)) {
                    Request requestFinal = IPV6HostRedirector.buildRedirectRequest(request, holder, false);
                    response = proceedWithStrategy(chain, requestFinal, currStrategy);
                } else {
                    response = proceedWithStrategy(chain, request, currStrategy);
                }
            } else if (currStrategy.equals("1")) {
                Request requestFinal = null;
                boolean requested = false;
                // 当前为ipv4域名时，强制使用ipv4的时间已过则改用ipv6域名
                if (holder.isIpv4Host(host)) {
                    if (ipv4ExpireTime < System.currentTimeMillis()) {  //强制使用ipv4的过期时间已过
                        requestFinal = IPV6HostRedirector.buildRedirectRequest(request, holder, true);
                        requested = true;
                    } else {
                        requestFinal = request;
                    }
                } else {
                    // A host other than the holder's IPv4 name is sent as is but still gets the
                    // short timeout and the retry.
                    requestFinal = request;
                    requested = true;
                }

                // Only attempts that may reach an IPv6-named host get the 2000 ms timeout and the
                // fallback. An IPv4 request before its expiry is sent once, unchanged.
                if (requested) {
                    try {
                        // 请求使用较短的连接超时时间
                        forceSetField(connectTimeField, chainTemp, 2000);
                        response = proceedWithStrategy(chain, requestFinal, currStrategy);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    int retryCount = 1;
                    // With maxRetryCount 1 this runs at most once. For example, a 503 leads, after
                    // 100 ms, to one IPv4 retry with a 5000 ms timeout, and an exception from that
                    // retry propagates.
                    while ((response == null || !response.isSuccessful()) && retryCount <= maxRetryCount) {
                        try {
                            Thread.sleep(retryDelayMs);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // 重试使用5秒的连接超时时间，并改用ipv4域名
                        forceSetField(connectTimeField, chainTemp, 5000);
                        requestFinal = IPV6HostRedirector.buildRedirectRequest(request, holder, false);
                        Logger.w("IPV6HostInterceptor", "retry ipv4 url:" + requestFinal.url().toString());
                        // Pins the pair to IPv4 for memintervak ms: a 30-minute interval gives now
                        // + 1 800 000, so later strategy "1" requests on the IPv4 name skip IPv6
                        // until then.
                        holder.setIpv4ExpireTime(System.currentTimeMillis() + memintervak);
                        // The failed response is closed so its body is released before it is
                        // replaced.
                        if (response != null) {
                            response.close();
                        }
                        response = proceedWithStrategy(chain, requestFinal, currStrategy);
                        retryCount++;
                    }
                } else {
                    response = proceedWithStrategy(chain, requestFinal, currStrategy);
                }
            }
        } else {
            response = chain.proceed(request);
        }

        // A strategy type other than null, "1" or "2" leaves response null and ends here.
        if (response == null) {
            throw new IOException("interceptor response can not be null");
        } else {
            return response;
        }
    }
}
