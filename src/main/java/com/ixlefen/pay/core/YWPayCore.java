/*
 * Exposes the payment SDK as static calls. Each call builds form or query parameters, sends one
 * request through Http, and reports the outcome either to a caller-supplied callback or as a
 * broadcast of a PayResultItem. init must run first. It fills the static AppContext fields (app
 * and area ids, the two keys, source and extra headers) and sets up Urls, and the request builders
 * here read those fields. getDefaultParameters is the shared base for most POST bodies, and it
 * also stores the caller's ticket on the HttpCookie singleton, so the last ticket stored is shared
 * by later requests. Order-placing flows pass the server's order data to YWPayHelper, while
 * handleActivityResult turns a returned Intent into a broadcast that receivers added through
 * registerPayReceiver can pick up.
 */
package com.ixlefen.pay.core;

import com.xx.reader.R;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.qmethod.pandoraex.monitor.ReceiverMonitor;
import com.ixlefen.pay.core.entity.ActivityConfigItem;
import com.ixlefen.pay.core.entity.ChargeType;
import com.ixlefen.pay.core.entity.ContractStatusResultItem;
import com.ixlefen.pay.core.entity.PayConfigItem;
import com.ixlefen.pay.core.entity.PayInfoRespItem;
import com.ixlefen.pay.core.entity.PayParamItem;
import com.ixlefen.pay.core.entity.PayResultItem;
import com.ixlefen.pay.core.entity.ProductType;
import com.ixlefen.pay.core.mta.MtaUtil;
import com.ixlefen.pay.core.network.Http;
import com.ixlefen.pay.core.network.HttpCallback;
import com.ixlefen.pay.core.network.HttpCookie;
import com.ixlefen.pay.core.network.HttpResp;
import com.ixlefen.pay.core.process.PayCheckUtil;
import com.ixlefen.pay.core.utils.AppContext;
import com.ixlefen.pay.core.utils.BroadcastUtil;
import com.ixlefen.pay.core.utils.LogUtil;
import com.ixlefen.pay.core.utils.PayDataTemp;
import com.ixlefen.pay.core.utils.SignUtils;
import com.ixlefen.pay.core.utils.WXScorePayManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 支付SDK入口
 */

public class YWPayCore {
    /**
     * 网络类型:测试
     */
    public static final int TYPE_DEBUG = 0;


    /**
     * 网络类型:预上线
     */
    public static final int TYPE_PRE = 1;

    /**
     * 网络类型:上线
     */
    public static final int TYPE_ONLINE = 2;

    /**
     * 网络类型:开发
     */
    public static final int TYPE_DEV = 3;

    /**
     * Intent action that registerPayReceiver puts into its IntentFilter. Receivers registered
     * there match only this exact string, so renaming it changes which broadcasts they get.
     */
    public static final String ACTION_YWPAY_RESULT = "com.ixlefen.pay.action.PAY_RESULT";

    /**
     * The constructor throws so that no instance can exist, even through reflection. Every entry
     * point is static and keeps its shared state in AppContext, Urls and HttpCookie.
     */
    private YWPayCore() {
        throw new RuntimeException("Not Supported");
    }

    /**
     * 完结先享后付订单
     *
     * @param context      上下文
     * @param YWTicket     帐号ywkey
     * @param YWGuid       帐号YWGuid
     * @param channelType  渠道类型
     * @param contractCode 先享后付协议号
     * @param remark       完结原因
     * @param callBack     回调
     */
    public static void completeScoreOrder(
            Context context,
            String YWTicket,
            String YWGuid,
            String channelType,
            final String contractCode,
            final String remark,
            ResultCallBack<JSONObject> callBack) {
        // Fails fast on a null context before any event is reported. The map built next is the
        // trigger event payload. It is captured by the callback below, which adds costTime before
        // reporting success or failure, so both stages carry the same userGuid, contractCode and
        // remark.
        Objects.requireNonNull(context, "context is null");
        Map<String, String> map = new HashMap<>();
        map.put("userGuid", YWGuid);
        map.put("contractCode", contractCode);
        map.put("remark", remark);
        // Stage "1" marks the trigger. The callbacks report "2" for success and "3" for failure
        // under the same event name, and the other flows in this class follow the same pattern.
        MtaUtil.onMta("sdk_complete_score", "1", map, "完结先享后付订单-触发");
        // The ticket is not put in the body. getDefaultParameters stores it as the HttpCookie key
        // and leaves only appId, areaId, userGuid, source and extra headers in the values.
        ContentValues values = getDefaultParameters(YWGuid, YWTicket);
        // All field puts share one try block. If any step throws, the fields after it (including t
        // and sign) are skipped, the error is only logged, and the request below is still sent
        // with what was added so far. A null remark makes URLEncoder.encode throw, which takes
        // this path.
        try {
            values.put("channelType", channelType);
            values.put("contractCode", contractCode);
            values.put("signature", getSignature());
            values.put("deviceType", "1");
            //转utf-8进行url编码
            values.put("remark", URLEncoder.encode(remark, "utf-8"));
            // The millisecond timestamp goes in before the sign, so it is part of the values that
            // SignUtils.getSign sees.
            values.put("t", System.currentTimeMillis());
            // The sign must stay the last field put. SignUtils.getSign receives the whole values
            // together with the names channelType and contractCode, so moving any put after this
            // line changes what the signature covers.
            values.put("sign", SignUtils.getSign(values, "channelType", "contractCode"));
            LogUtil.d("placeOrder param:" + values.toString());
        } catch (Exception exp) {
            LogUtil.exception(exp);
        }

        Http http = new Http();
        String url = Urls.getCloseScoreUrl();
        LogUtil.d("url param:" + url);
        // The start time is taken just before the post. Each callback stores now minus start as
        // costTime. For example, start 1000 and a response at 1350 give "350".
        long start = System.currentTimeMillis();
        http.post(context, url, values, new HttpCallback() {
            @Override
            public void onSuccess(HttpResp resp) {
                super.onSuccess(resp);
                map.put("costTime", String.valueOf(System.currentTimeMillis() - start));
                // Success requires a non-null response with a non-empty JSON body that Http marks
                // as JSON and successful. Anything else becomes error -3 with a fixed message, and
                // this failure event is reported even when callBack is null.
                if (resp != null && resp.getJson() != null &&
                        resp.getJson().length() != 0 && resp.isJson() &&
                        resp.isSuccess()) {
                    if (callBack != null) {
                        if (resp.isJson() && resp.isSuccess()) {
                            LogUtil.e("[" + resp.getLoadType() + "]" + resp.getJson());
                            // A missing code field defaults to 0, so a body without code counts as
                            // success. Its data object, which may be null, is passed on together
                            // with the response's load type.
                            int code = resp.getJson().optInt("code", 0);
                            if (code == 0) {
                                callBack.onSuccess(
                                        resp.getLoadType(),
                                        resp.getJson().optJSONObject("data")
                                );
                                MtaUtil.onMta("sdk_complete_score", "2", 0, "", map, "完结先享后付订单-成功");
                            } else {
                                callBack.onError(code, resp.getJson().optString("msg"));
                                // A non-zero server code reaches the caller unchanged, together
                                // with the server's msg, and the same pair is recorded in the
                                // failure event.
                                MtaUtil.onMta("sdk_complete_score", "3", code, resp.getJson().optString("msg"), map,
                                        "完结先享后付订单-失败");
                            }
                        } else {
                            callBack.onError(resp.getCode(), resp.getErrorMessage());
                            MtaUtil.onMta("sdk_complete_score", "3", resp.getCode(), resp.getErrorMessage(), map,
                                    "完结先享后付订单-失败");
                        }
                    }
                } else {
                    if (callBack != null) {
                        callBack.onError(-3, "返回数据异常");
                    }
                    MtaUtil.onMta("sdk_complete_score", "3", -3, "返回数据异常", map,
                            "完结先享后付订单-失败");
                }
            }

            @Override
            public void onError(HttpResp resp) {
                super.onError(resp);
                // In this transport error path, both the callback and the failure event need
                // callBack and resp to be non-null. The -3 branch above, by contrast, reports its
                // event whatever callBack is.
                map.put("costTime", String.valueOf(System.currentTimeMillis() - start));
                if (callBack != null && resp != null) {
                    callBack.onError(resp.getCode(), resp.getErrorMessage());
                    MtaUtil.onMta("sdk_complete_score", "3", resp.getCode(), resp.getErrorMessage(), map,
                            "完结先享后付订单-失败");
                }
            }
        });
    }

    /**
     * 确认支付
     *
     * @param context      上下文
     * @param orderId      订单ID
     * @param validateCode 验证码
     * @param callBack     回调
     */
    public static void confirmPay(@Nullable Context context, String ywTicket,
                                  String YWGuid, int channelId,
                                  @Nullable String orderId, @Nullable String validateCode, final PayResultCallBack callBack) {
        // Both checks throw IllegalArgumentException synchronously, before any request or
        // callback. Callers must validate orderId and validateCode themselves or catch the
        // exception.
        if (context == null) {
            throw new IllegalArgumentException("Context is Null");
        }
        if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(validateCode)) {
            throw new IllegalArgumentException("OrderId or ValidateCode is empty");
        }
        try {
            // The verification code travels in the field named code. The order id sent here is
            // copied into the result item later instead of being read back from the response.
            ContentValues values = getDefaultParameters(YWGuid, ywTicket);
            values.put("channelId", channelId);
            values.put("orderId", orderId);
            values.put("code", validateCode);
            String url = Urls.getConfirmPay();
            Http http = new Http();
            http.post(context, url, values, new HttpCallback() {
                @Override
                public void onSuccess(HttpResp resp) {
                    // Nothing is reported when either resp or callBack is null. A null resp in
                    // onSuccess is therefore silent for the caller.
                    if (resp != null && callBack != null) {
                        if (resp.isJson() && resp.isSuccess()) {
                            // optInt without a default yields 0 for a missing code, so such a
                            // response takes the success branch.
                            int code = resp.getJson().optInt("code");
                            if (code == 0) {
                                JSONObject data = resp.getJson().optJSONObject("data");
                                PayResultItem item = new PayResultItem();
                                item.mOrderId = orderId;
                                // Channel, status, amount and ywamount all come from the response
                                // data. The double amount is narrowed to float, so a value like
                                // 9.99 becomes the nearest float.
                                item.mChannelID = data.optInt("channelId");
                                item.mStatu = data.optInt("status");
                                item.mAmount = (float) data.optDouble("amount");
                                item.mYWAmount = data.optLong("ywamount");
                                // mInfo joins three response fields with colons. For example,
                                // channelTitle "X", result "ok" and charge true give "X:ok:true".
                                // Missing strings become empty and a missing charge becomes false.
                                item.mInfo = data.optString("channelTitle") +
                                        ":" + data.optString("result") + ":" + data.optBoolean("charge");
                                // The first callback argument is 1 here, while queryOrder and
                                // queryContractOrder pass 2 for their results.
                                callBack.onSuccess(1, item);
                            } else {
                                callBack.onError(code, resp.getJson().optString("msg"));
                            }
                        } else {
                            callBack.onError(resp.getCode(), resp.getErrorMessage());
                        }
                    }


                }

                @Override
                public void onError(HttpResp resp) {
                    if (callBack != null && resp != null) {
                        callBack.onError(resp.getCode(), resp.getErrorMessage());
                    }
                }
            });
        } catch (Exception exp) {
            LogUtil.exception(exp);
        }
    }

    /**
     * 删除签约关系
     *
     * @param context      上下文
     * @param YWTicket     票据
     * @param YWGuid       帐号
     * @param contractCode 签约码
     * @param callBack     回调
     */
    public static void deleteContractOrder(@Nullable Context context,
                                           String YWTicket, String YWGuid, final long contractCode,
                                           @NonNull final ResultCallBack<String> callBack) {
        // Throws on a null context before the trigger event. The body then fixes chargeType to 4
        // and channelType to 2, and the event map records the same chargeType as the string "4" so
        // the events match the request.
        if (context == null) {
            throw new RuntimeException("context is null");
        }
        Map<String, String> map = new HashMap<>();
        map.put("userGuid", YWGuid);
        map.put("contractCode", String.valueOf(contractCode));
        map.put("chargeType", "4");
        MtaUtil.onMta("sdk_delete_contract", "1", map, "取消签约-触发");
        try {
            ContentValues values = getDefaultParameters(YWGuid, YWTicket);
            values.put("chargeType", 4);
            values.put("channelType", 2);
            // The contract code is sent as a long, while the event map stores its decimal string
            // form, e.g. 42 becomes "42".
            values.put("contractCode", contractCode);
            values.put("signature", getSignature());
            Http http = new Http();
            String url = Urls.getDeleteContractUrl();
            long start = System.currentTimeMillis();
            http.post(context, url, values, new HttpCallback() {
                @Override
                public void onSuccess(@NonNull HttpResp resp) {
                    map.put("costTime", String.valueOf(System.currentTimeMillis() - start));
                    // resp is annotated non-null in this callback, so it is used without a check.
                    // On code 0 the caller gets the data object as JSON text, produced by
                    // toString.
                    if (resp.isJson() && resp.isSuccess()) {
                        int code = resp.getJson().optInt("code");
                        if (code == 0) {
                            JSONObject data = resp.getJson().optJSONObject("data");
                            callBack.onSuccess(code, data.toString());
                            MtaUtil.onMta("sdk_delete_contract", "2", 0, "", map, "取消签约-成功");
                        } else {
                            callBack.onError(code, resp.getJson().optString("msg"));
                            MtaUtil.onMta("sdk_delete_contract", "3", code, resp.getJson().optString("msg"), map, "取消签约-失败");
                        }
                    } else {
                        callBack.onError(resp.getCode(), resp.getErrorMessage());
                        MtaUtil.onMta("sdk_delete_contract", "3", resp.getCode(), resp.getErrorMessage(),
                                map, "取消签约-失败");
                    }
                }

                @Override
                public void onError(@Nullable HttpResp resp) {
                    // costTime is recorded even when resp is null. With a null resp, however,
                    // neither the callback nor the failure event fires.
                    map.put("costTime", String.valueOf(System.currentTimeMillis() - start));
                    if (resp != null) {
                        callBack.onError(resp.getCode(), resp.getErrorMessage());
                        MtaUtil.onMta("sdk_delete_contract", "3", resp.getCode(), resp.getErrorMessage(), map, "取消签约-失败");
                    }
                }
            });
        } catch (Exception exp) {
            LogUtil.exception(exp);
        }
    }

    /**
     * 删除快捷支付
     *
     * @param context        上下文
     * @param YWTicket       票据
     * @param YWGuid         帐号
     * @param channelId      渠道id
     * @param channelType    渠道类型
     * @param resultCallBack 回调
     */
    public static void deleteQuickPayContract(@Nullable Context context,
                                              String YWTicket, String YWGuid, int channelId, int channelType,
                                              final ResultCallBack<String> resultCallBack) {
        // Unlike most calls here, this one has no context check and reports no events. The body is
        // the default parameters plus signature, channelId and channelType.
        ContentValues values = getDefaultParameters(YWGuid, YWTicket);
        values.put("signature", getSignature());
        values.put("channelId", channelId);
        values.put("channelType", channelType);
        String url = Urls.getDeleteQuickPayContractUrl();
        Http http = new Http();
        http.post(context, url, values, new HttpCallback() {
            @Override
            public void onSuccess(HttpResp resp) {
                // Only a successful JSON response reaches the callback. Any other response
                // delivered to onSuccess ends without calling resultCallBack. A missing code
                // defaults to 0 and counts as success, and the server's msg (empty when absent)
                // becomes the success payload.
                if (resp.isSuccess() && resp.isJson()) {
                    JSONObject respJson = resp.getJson();
                    int code = respJson.optInt("code", 0);
                    String msg = respJson.optString("msg", "");
                    if (code == 0) {
                        if (resultCallBack != null) {
                            resultCallBack.onSuccess(0, msg);
                        }
                    } else {
                        if (resultCallBack != null) {
                            resultCallBack.onError(code, msg);
                        }
                    }
                }
            }

            @Override
            public void onError(HttpResp resp) {
                // Transport failures pass Http's code and error message to the callback unchanged.
                if (resultCallBack != null) {
                    resultCallBack.onError(resp.getCode(), resp.getErrorMessage());
                }
            }
        });
    }

    /**
     * 查询快捷支付签约
     *
     * @param context        上下文
     * @param YWTicket       票据
     * @param YWGuid         帐号
     * @param channelId      渠道id
     * @param resultCallBack 回调
     */
    public static void queryQuickPayContract(@Nullable Context context,
                                             String YWTicket, String YWGuid, int channelId,
                                             final ResultCallBack<String> resultCallBack) {
        // Builds the same request as deleteQuickPayContract, minus channelType, against the query
        // URL, and handles the response the same way. The caller therefore gets only the server's
        // msg string on success, not parsed data.
        ContentValues values = getDefaultParameters(YWGuid, YWTicket);
        values.put("signature", getSignature());
        values.put("channelId", channelId);
        String url = Urls.getQueryQuickPayContractUrl();
        Http http = new Http();
        http.post(context, url, values, new HttpCallback() {
            @Override
            public void onSuccess(HttpResp resp) {
                if (resp.isSuccess() && resp.isJson()) {
                    JSONObject respJson = resp.getJson();
                    int code = respJson.optInt("code", 0);
                    String msg = respJson.optString("msg", "");
                    if (code == 0) {
                        if (resultCallBack != null) {
                            resultCallBack.onSuccess(0, msg);
                        }
                    } else {
                        if (resultCallBack != null) {
                            resultCallBack.onError(code, msg);
                        }
                    }
                }
            }

            @Override
            public void onError(HttpResp resp) {
                if (resultCallBack != null) {
                    resultCallBack.onError(resp.getCode(), resp.getErrorMessage());
                }
            }
        });
    }

    /**
     * 获得活动配置
     *
     * @param context  上下文
     * @param payParam 支付参数对象
     * @param callBack 回调
     */
    public static void getActivityConfig(@Nullable Context context, ActivityConfigItem payParam,
                                         @Nullable final PayCallback<JSONObject> callBack) {
        // Both checks throw RuntimeException synchronously, so a missing context or parameter
        // object never reaches the network.
        if (context == null) {
            throw new RuntimeException("context is null");
        }

        if (payParam == null) {
            throw new RuntimeException("payParam is null");
        }
        Http http = new Http();
        StringBuilder builder = new StringBuilder();
        // The query string is joined by hand in a fixed order. Values are appended as the getters
        // return them, and only the signature arrives already URL-encoded from getSignature.
        // userGuid is always appended here, whereas getPayInfo leaves it out when empty.
        builder.append(Urls.getActivityConfigUrl()).append("?").append("appId=")
                .append(AppContext.APP_ID).append("&")
                .append("areaId=").append(AppContext.AREA_ID).append("&")
                .append("userGuid=").append(payParam.getYWGuid()).append("&")
                .append("ver=").append(payParam.getVer()).append("&")
                .append("signature=").append(getSignature()).append("&")
                .append("chargeType=").append(payParam.getChargeType()).append("&")
                .append("productType=").append(payParam.getProductType()).append("&")
                .append("firstSave=").append(payParam.getFirstSave()).append("&")
                .append("extParam=").append(payParam.getExtMapJsonString());
        // The account key goes to the HttpCookie singleton instead of the URL. It is set before
        // the request is issued and, unlike in getDefaultParameters, without an emptiness check,
        // so an empty key replaces any earlier one.
        HttpCookie.getInstance().setYWKey(payParam.getYWKey());
        String url = builder.toString();
        LogUtil.d("url param:" + url);
        http.get(context, url, new HttpCallback() {

            @Override
            public void onSuccess(@Nullable HttpResp resp) {
                // Requires both callBack and resp. Code 0 passes the data object, or null when it
                // is missing. Any other code passes the server msg, and a non-JSON or failed
                // response passes Http's code and message.
                if (callBack != null && resp != null) {
                    if (resp.isJson() && resp.isSuccess()) {
                        int code = resp.getJson().optInt("code");
                        if (code == 0) {
                            callBack.onSuccess(resp.getJson().optJSONObject("data"));
                        } else {
                            callBack.onError(code, resp.getJson().optString("msg"));
                        }
                    } else {
                        callBack.onError(resp.getCode(), resp.getErrorMessage());
                    }
                }
            }

            @Override
            public void onError(@Nullable HttpResp resp) {
                if (callBack != null && resp != null) {
                    callBack.onError(resp.getCode(), resp.getErrorMessage());
                }
            }
        });
    }

    //region private method

    @NonNull
    private static ContentValues getDefaultParameters(@Nullable String ywguid, @Nullable String ticket) {
        // Builds the base body shared by most POST calls. appId and areaId are always present,
        // while userGuid and source appear only when non-empty. The ticket never enters the body.
        // A non-empty ticket replaces the key held by the HttpCookie singleton, so it also affects
        // later requests, and an empty one leaves the previous key in place.
        ContentValues data = new ContentValues();
        try {
            data.put("appId", AppContext.APP_ID);
            data.put("areaId", AppContext.AREA_ID);
            if (!TextUtils.isEmpty(ywguid)) {
                data.put("userGuid", ywguid);
            }
            if (!TextUtils.isEmpty(ticket)) {
                HttpCookie.getInstance().setYWKey(ticket);
            }
            if (!TextUtils.isEmpty(AppContext.SOURCE)) {
                data.put("source", AppContext.SOURCE);
            }
            if (AppContext.EXTRA_HEADERS != null) {
                // Extra headers given to init are copied in as body fields after the standard
                // ones. Because ContentValues.put overwrites, an entry named appId, areaId,
                // userGuid or source replaces that value. For example, SOURCE "a" with an extra
                // entry source="b" sends source=b.
                for (Map.Entry<String, String> next : AppContext.EXTRA_HEADERS.entrySet()) {
                    data.put(next.getKey(), next.getValue());
                }
            }
        } catch (Exception exp) {
            // Any exception is only printed, and the partly filled values are still returned.
            // Callers rely on the non-null result and add their own fields to it.
            exp.printStackTrace();
        }
        return data;
    }

    /**
     * 获得支付信息
     *
     * @param context  上下文
     * @param YWTicket Ticket
     * @param YWGuid   Ywguid
     * @param callBack 回调
     */
    public static void getPayInfo(@Nullable Context context, String YWTicket, String YWGuid,
                                  @Nullable final PayInfoCallBack callBack) {
        // Delegates with monthPay false. This chain of overloads ends in the
        // ChargeType/ProductType overload, which does the work.
        getPayInfo(context, YWTicket, YWGuid, false, callBack);
    }

    /**
     * 获得支付信息
     *
     * @param context   上下文
     * @param YWTicket  Ticket
     * @param YWGuid    Ywguid
     * @param monthPay  是否包月
     * @param callBack  回调
     */
    public static void getPayInfo(@Nullable Context context, String YWTicket, String YWGuid,
                                  boolean monthPay, @Nullable final PayInfoCallBack callBack) {
        // Delegates with memberBenefit false, so this overload always asks for the Common product
        // type.
        getPayInfo(context, YWTicket, YWGuid, monthPay, false, callBack);
    }

    /**
     * 获得支付信息
     *
     * @param context       上下文
     * @param ywTicket      Ticket
     * @param YWGuid        Ywguid
     * @param monthPay      是否包月
     * @param memberBenefit 是否为会员权益类型
     * @param callBack      回调
     */
    public static void getPayInfo(@Nullable Context context, String ywTicket, String YWGuid,
                                  boolean monthPay, boolean memberBenefit,
                                  @Nullable final PayInfoCallBack callBack) {
        // Maps the two flags to enum values. monthPay true gives ChargeType.MonthPay,
        // memberBenefit true gives ProductType.MemberBenefit, and each false gives Common. For
        // example, (true, false) asks for MonthPay with the Common product type.
        getPayInfo(context, ywTicket, YWGuid,
                monthPay ? ChargeType.MonthPay : ChargeType.Common,
                memberBenefit ? ProductType.MemberBenefit : ProductType.Common, callBack);
    }

    /**
     * 获得支付信息
     *
     * @param context     上下文
     * @param ywTicket    Ticket
     * @param YWGuid      Ywguid
     * @param chargeType  支付类型
     * @param productType 付费点类型
     * @param callBack    回调
     */
    public static void getPayInfo(@Nullable final Context context, String ywTicket,
                                  String YWGuid, ChargeType chargeType, final ProductType productType,
                                  @Nullable final PayInfoCallBack callBack) {
        // Throws on a null context before the trigger event. A null callback is allowed: the
        // request is still sent and the trigger event reported, but later outcomes are dropped.
        if (context == null) {
            throw new RuntimeException("context is null");
        }
        Map<String, String> map = new HashMap<>();
        map.put("userGuid", YWGuid);
        // A null chargeType or productType is replaced by the Common code, both in the event map
        // and in the URL below, so the two always agree.
        map.put("chargeType", String.valueOf(chargeType != null ? chargeType.getCode() :
                ChargeType.Common.getCode()));
        map.put("productType", String.valueOf(productType != null ? productType.getCode() :
                ProductType.Common.getCode()));
        MtaUtil.onMta("sdk_get_setting", "1", map, "获取支付配置信息-触发");
        // This is a GET whose parameters live in the URL instead of coming from
        // getDefaultParameters, so SOURCE and the extra headers are not sent. userGuid is appended
        // only when non-empty. For example, appId 1, areaId 2 and an empty guid give
        // "?appId=1&areaId=2&signature=...&chargeType=...&productType=...".
        StringBuilder builder = new StringBuilder(Urls.getPayInfoUrl());
        builder.append("?").append("appId=").append(AppContext.APP_ID).append("&")
                .append("areaId=").append(AppContext.AREA_ID).append("&");

        if (!TextUtils.isEmpty(YWGuid)) {
            builder.append("userGuid=").append(YWGuid).append("&");
        }
        builder.append("signature=").append(getSignature()).append("&")
                .append("chargeType=").append(chargeType != null ? chargeType.getCode() :
                        ChargeType.Common.getCode()).append("&")
                .append("productType=").append(productType != null ? productType.getCode() :
                        ProductType.Common.getCode());
        // Only a non-empty ticket replaces the shared cookie key. An empty one leaves whatever an
        // earlier call stored.
        if (!TextUtils.isEmpty(ywTicket)) {
            HttpCookie.getInstance().setYWKey(ywTicket);
        }
        Http http = new Http();
        final String url = builder.toString();
        LogUtil.e("getPayInfo:" + url);
        long start = System.currentTimeMillis();
        http.get(context, url, new HttpCallback() {
            @Override
            public void onSuccess(@Nullable HttpResp resp) {
                map.put("costTime", String.valueOf(System.currentTimeMillis() - start));
                if (callBack != null && resp != null) {
                    if (resp.isJson() && resp.isSuccess()) {
                        LogUtil.e("[" + resp.getLoadType() + "]" + resp.getJson());
                        int code = resp.getJson().optInt("code");
                        if (code == 0) {
                            // Parsing of the data object is left to the PayInfoRespItem
                            // constructor. The response's load type is passed through as the first
                            // callback argument.
                            PayInfoRespItem item = new PayInfoRespItem(resp.getJson().optJSONObject("data"));
                            callBack.onSuccess(resp.getLoadType(), item);
                            MtaUtil.onMta("sdk_get_setting", "2", 0, "", map, "获取支付配置信息-成功");
                        } else {
                            callBack.onError(code, resp.getJson().optString("msg"));
                            MtaUtil.onMta("sdk_get_setting", "3", code, resp.getJson().optString("msg"),
                                    map, "获取支付配置信息-失败");
                        }
                    } else {
                        callBack.onError(resp.getCode(), resp.getErrorMessage());
                        MtaUtil.onMta("sdk_get_setting", "3", resp.getCode(), resp.getErrorMessage(),
                                map, "获取支付配置信息-失败");
                    }
                }
            }

            @Override
            public void onError(@Nullable HttpResp resp) {
                // In this error path, costTime and the failure event are recorded only when a
                // callback was given, unlike in onSuccess, which always records costTime.
                if (callBack != null && resp != null) {
                    callBack.onError(resp.getCode(), resp.getErrorMessage());
                    map.put("costTime", String.valueOf(System.currentTimeMillis() - start));
                    MtaUtil.onMta("sdk_get_setting", "3", resp.getCode(), resp.getErrorMessage(),
                            map, "获取支付配置信息-失败");
                }
            }
        });
    }

    /**
     * 获得预支付参数
     *
     * @param param 支付请求参数对象
     * @return 请求参数
     */
    private static ContentValues getPlaceOrderParameters(PayParamItem param) {
        // Extends the default parameters with the fields the place-order endpoint takes. startPay
        // and quickPay share it, and quickPay adds its own flag afterwards. Optional fields are
        // left out rather than sent empty.
        ContentValues values = getDefaultParameters(param.getYWGuid(), param.getYWKey());
        try {
            values.put("channelId", param.getChannelId());
            values.put("channelType", param.getChannelType());
            values.put("userType", 0);
            values.put("signature", getSignature());
            values.put("ywamount", param.getYWAmount());
            // The amount is truncated, not rounded, to two decimals. Going through String.valueOf
            // keeps the float's short decimal form: 12.999f becomes "12.999" and then "12.99", and
            // 6f becomes "6.0" and then "6.00". Building new BigDecimal straight from the float
            // would expand its binary value instead.
            String amount = new BigDecimal(String.valueOf(param.getAmout()))
                    .setScale(2, RoundingMode.DOWN).toString();
            values.put("amount", amount);
            if (!TextUtils.isEmpty(param.getMemo())) {
                values.put("memo", param.getMemo());
            }
            // returnUrl is a fixed constant, not a field of PayParamItem, and is sent with every
            // order.
            values.put("returnUrl", "https://m.reader.example/");
            if (!TextUtils.isEmpty(param.getNoticeUrl())) {
                values.put("noticeUrl", param.getNoticeUrl());
            }
            values.put("from", "android");
            values.put("ver", param.getVer());
            values.put("extmap", param.getExtMapJsonString());
            if (!TextUtils.isEmpty(param.getPhoneNum())) {
                values.put("phone", param.getPhoneNum());
            }
            // Card number and password are sent only as a pair. If either is empty, neither is
            // sent.
            if (!TextUtils.isEmpty(param.getCardSn()) && !TextUtils.isEmpty(param.getCardPassword())) {
                values.put("sn", param.getCardSn());
                values.put("password", param.getCardPassword());
            }
            values.put("productId", param.getProductId());
            // gearId is sent only for month-pay params, and productType only when positive, so 0
            // or a negative type leaves the field out.
            if (param.isMonthPay()) {
                values.put("gearId", param.getGearId());
            }
            if (!TextUtils.isEmpty(param.getFromAd())) {
                values.put("fromad", param.getFromAd());
            }
            // The charge type is sent as its numeric code, the same value the event maps in
            // startPay and quickPay record.
            values.put("chargeType", param.getChargeType().getCode());
            if (param.getProductType() > 0) {
                values.put("productType", param.getProductType());
            }
            if (!TextUtils.isEmpty(param.getOrderNo())) {
                values.put("orderNo", param.getOrderNo());
            }
            values.put("appType", param.getAppType());
            values.put("itemId", param.getItemId());
            String q36 = param.getQ36();
            if (!TextUtils.isEmpty(q36)) {
                values.put("q36", q36);
            }
            String qi = param.getIbex();
            if (!TextUtils.isEmpty(qi)) {
                values.put("ibex", qi);
            }

            // The expiry, unpaid-order limit and time, and days fields are always sent, whatever
            // their values. The server must accept defaults for non-month-pay orders.
            values.put("timeExpire", param.getTimeExpire());
            values.put("unpayOrderLimit", param.getUnPayOrderLimit());
            values.put("unpayOrderTime", param.getUnPayOrderTime());
            values.put("days", param.getMonthPayDays());
            LogUtil.d("placeOrder param:" + values.toString());
        } catch (Exception exp) {
            // Any exception is logged, and the values collected up to that point are returned, so
            // the order can be placed with fewer fields.
            LogUtil.exception(exp);
        }

        return values;
    }


    /**
     * 获取加密数据
     *
     * @return 加密字符串
     */
    private static String getSignature() {
        try {
            // Joins AppContext.KEY and AppContext.KEY1 with '|', encrypts the result with
            // SignUtils.encryptDES, and URL-encodes it so it fits both form bodies and query
            // strings. init turns null keys into empty strings before they get here.
            return URLEncoder.encode(SignUtils.encryptDES(AppContext.KEY + "|" + AppContext.KEY1),
                    "utf-8");
        } catch (Exception exp) {
            // Any failure yields an empty string, and callers send that as the signature without
            // further checks.
            return "";
        }
    }

    /**
     * 查询Contract订单
     *
     * @param context    上下文
     * @param ywTicket   YWTIcket
     * @param YWGuid     Ywguid
     * @param chargeType 扣费类型
     * @param callBack   回调
     */
    public static void queryContractOrder(@Nullable Context context, String ywTicket, String YWGuid,
                                          int chargeType, @NonNull final ResultCallBack<List<ContractStatusResultItem>> callBack) {
        // Delegates with productType 0, which the overload below treats as "not given".
        queryContractOrder(context, ywTicket, YWGuid, chargeType, 0, callBack);
    }

    /**
     * 查询Contract订单
     *
     * @param context     上下文
     * @param ywTicket    YWTIcket
     * @param YWGuid      Ywguid
     * @param chargeType  扣费类型
     * @param productType 付费点类型
     * @param callBack    回调
     */
    public static void queryContractOrder(@Nullable Context context, String ywTicket, String YWGuid,
                                          int chargeType, long productType,
                                          @NonNull final ResultCallBack<List<ContractStatusResultItem>> callBack) {
        // Throws on a null context before the trigger event. The callback is declared non-null and
        // is called without checks in both response paths.
        if (context == null) {
            throw new RuntimeException("context is null");
        }
        Map<String, String> map = new HashMap<>();
        map.put("userGuid", YWGuid);
        map.put("chargeType", String.valueOf(chargeType));
        map.put("productType", String.valueOf(productType));
        MtaUtil.onMta("sdk_query_contract", "1", map, "查询签约状态-触发");
        try {
            ContentValues values = getDefaultParameters(YWGuid, ywTicket);

            values.put("chargeType", chargeType);
            // productType is sent only when non-zero, so calls through the shorter overload never
            // send it, while the event map always records it, e.g. "0".
            if (productType != 0L) {
                values.put("productType", productType);
            }

            Http http = new Http();
            String url = Urls.getQueryContractUrl();
            long start = System.currentTimeMillis();
            http.post(context, url, values, new HttpCallback() {

                @Override
                public void onSuccess(@NonNull HttpResp resp) {
                    map.put("costTime", String.valueOf(System.currentTimeMillis() - start));
                    if (resp.isJson() && resp.isSuccess()) {
                        int code = resp.getJson().optInt("code");
                        if (code == 0) {
                            JSONObject data = resp.getJson().optJSONObject("data");
                            // Each list entry becomes one ContractStatusResultItem. contractCode
                            // arrives as a string and is parsed to a long, e.g. "1234" becomes
                            // 1234L, while the other fields are read with opt defaults.
                            JSONArray list = data.optJSONArray("list");
                            List<ContractStatusResultItem> listitems = new ArrayList<>();
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject json = list.optJSONObject(i);
                                ContractStatusResultItem item = new ContractStatusResultItem();
                                item.channelId = json.optInt("channelId");
                                item.contractCode = Long.parseLong(json.optString("contractCode"));
                                item.contractStatus = json.optInt("contractStatus");
                                item.productId = json.optString("productId");
                                item.expiredTime = json.optLong("expiredTime");
                                listitems.add(item);
                            }

                            // The whole list is delivered in one call, and the first argument is
                            // 2, as in queryOrder.
                            callBack.onSuccess(2, listitems);
                            MtaUtil.onMta("sdk_query_contract", "2", 0, "", map, "查询签约状态-成功");
                        } else {
                            callBack.onError(code, resp.getJson().optString("msg"));
                            MtaUtil.onMta("sdk_query_contract", "3", code, resp.getJson().optString("msg"), map,
                                    "查询签约状态-失败");
                        }
                    } else {
                        callBack.onError(resp.getCode(), resp.getErrorMessage());
                        MtaUtil.onMta("sdk_query_contract", "3", resp.getCode(), resp.getErrorMessage(),
                                map, "查询签约状态-失败");
                    }
                }

                @Override
                public void onError(@Nullable HttpResp resp) {
                    map.put("costTime", String.valueOf(System.currentTimeMillis() - start));
                    if (resp != null) {
                        callBack.onError(resp.getCode(), resp.getErrorMessage());
                        MtaUtil.onMta("sdk_query_contract", "3", resp.getCode(), resp.getErrorMessage(), map, "查询签约状态-失败");
                    }
                }
            });
        } catch (Exception exp) {
            LogUtil.exception(exp);
        }
    }

    /**
     * 查询订单
     *
     * @param context    上下文
     * @param orderId    订单ID
     * @param callBack   回调
     */
    public static void queryOrder(@Nullable Context context, String ywTicket, String YWGuid,
                                  final String orderId, final int channelId, @NonNull final PayResultCallBack callBack) {
        // Delegates with isMonthPay false, so no chargeType is sent.
        queryOrder(context, ywTicket, YWGuid, orderId, channelId, false, callBack);
    }

    /**
     * 查询订单
     *
     * @param context    上下文
     * @param orderId    订单ID
     * @param channelId  渠道id
     * @param isMonthPay 是否包月
     * @param callBack   回调
     */
    public static void queryOrder(@Nullable Context context, String ywTicket, String YWGuid,
                                  final String orderId, final int channelId, final boolean isMonthPay,
                                  @NonNull final PayResultCallBack callBack) {
        // Throws on a null context or an empty orderId before any event or request.
        if (context == null) {
            throw new RuntimeException("context is null");
        }
        if (TextUtils.isEmpty(orderId)) {
            throw new RuntimeException("orderId is null");
        }
        Map<String, String> map = new HashMap<>();
        map.put("userGuid", YWGuid);
        map.put("orderId", orderId);
        MtaUtil.onMta("sdk_query_order", "1", map, "查询订单-触发");
        try {
            ContentValues values = getDefaultParameters(YWGuid, ywTicket);

            values.put("channelId", channelId);
            // The order id is sent under the key orderID with a capital D, while confirmPay uses
            // orderId.
            values.put("orderID", orderId);
            // Month-pay lookups add chargeType 2. For all other lookups the field is left out.
            if (isMonthPay) {//将monthPay类型传给后台
                values.put("chargeType", 2);
            }
            Http http = new Http();
            String url = Urls.getQueryOrderUrl();
            long start = System.currentTimeMillis();
            http.post(context, url, values, new HttpCallback() {

                @Override
                public void onSuccess(@NonNull HttpResp resp) {
                    map.put("costTime", String.valueOf(System.currentTimeMillis() - start));
                    if (resp.isJson() && resp.isSuccess()) {
                        int code = resp.getJson().optInt("code");
                        if (code == 0) {
                            JSONObject data = resp.getJson().optJSONObject("data");
                            PayResultItem item = new PayResultItem();
                            // Order id and channel id are copied from the arguments, not the
                            // response. Status, amount and ywamount come from data, and mInfo
                            // joins channelTitle and result with a colon, e.g. "X:ok".
                            item.mOrderId = orderId;
                            item.mChannelID = channelId;
                            item.mStatu = data.optInt("status");
                            item.mInfo = data.optString("channelTitle") + ":" + data.optString("result");
                            item.mAmount = (float) data.optDouble("amount");
                            item.mYWAmount = data.optLong("ywamount");

                            callBack.onSuccess(2, item);
                            MtaUtil.onMta("sdk_query_order", "2", 0, "", map, "查询订单-成功");
                        } else {
                            callBack.onError(code, resp.getJson().optString("msg"));
                            MtaUtil.onMta("sdk_query_order", "3", code, resp.getJson().optString("msg"), map,
                                    "查询订单-失败");
                        }
                    } else {
                        callBack.onError(resp.getCode(), resp.getErrorMessage());
                        MtaUtil.onMta("sdk_query_order", "3", resp.getCode(), resp.getErrorMessage(), map,
                                "查询订单-失败");
                    }
                }

                @Override
                public void onError(@Nullable HttpResp resp) {
                    map.put("costTime", String.valueOf(System.currentTimeMillis() - start));
                    if (resp != null) {
                        callBack.onError(resp.getCode(), resp.getErrorMessage());
                        MtaUtil.onMta("sdk_query_order", "3", resp.getCode(), resp.getErrorMessage(), map, "查询订单-失败");
                    }
                }
            });
        } catch (Exception exp) {
            LogUtil.exception(exp);
        }
    }

    /**
     * 初始化整个支付模块
     *
     * @param urlType 网络类型
     * @param appId   应用id
     * @param areaId  地区id
     * @param secode  秘钥
     * @param source  来源
     */
    public static void init(Application app, int urlType, int appId, int areaId,
                            @Nullable String secode, @Nullable String source) {
        // Delegates without extra headers. Every init overload ends in the nine-argument one.
        init(app, urlType, appId, areaId, secode, source, null);
    }

    public static void init(Application app, int urlType, int appId, int areaId,
                            @Nullable String secode, @Nullable String source,
                            @Nullable Map<String, String> extraHeaders) {
        // md5Key is passed as null here, so AppContext.KEY1 ends up empty. Only the nine-argument
        // overload lets callers set it.
        init(app, urlType, appId, areaId, secode, null, source, extraHeaders, null);
    }

    public static void init(Application app, int urlType, int appId, int areaId,
                            @Nullable String secode, @Nullable String source,
                            @Nullable Map<String, String> extraHeaders,
                            @Nullable PayConfigItem payConfigItem) {
        // Same as the overload above but forwards a config item, which makes the final init also
        // call updatePayConfig.
        init(app, urlType, appId, areaId, secode, null, source, extraHeaders, payConfigItem);
    }

    public static void init(Application app, int urlType, int appId, int areaId,
                            @Nullable String secode, @Nullable String md5Key,
                            @Nullable String source, @Nullable Map<String, String> extraHeaders,
                            @Nullable PayConfigItem payConfigItem) {
        if (app == null) {
            // app is the only required argument. Every other reference argument may be null.
            throw new RuntimeException("app is null");
        }
        // Null keys become empty strings, so getSignature never joins the text "null" into its
        // input.
        if (secode == null) {
            secode = "";
        }
        if (md5Key == null) {
            md5Key = "";
        }
        // The AppContext fields are set before Urls.initUrl and MtaUtil.init. updatePayConfig runs
        // last because it reads APP_ID and AREA_ID and posts to a URL from Urls, which initUrl has
        // just set up.
        AppContext.setAppContext(app);
        AppContext.APP_ID = appId;
        AppContext.AREA_ID = areaId;
        AppContext.KEY = secode;
        AppContext.KEY1 = md5Key;
        AppContext.SOURCE = source;
        // The map is stored by reference, so changes the caller makes later show up in
        // getDefaultParameters on the next request.
        AppContext.EXTRA_HEADERS = extraHeaders;
        Urls.initUrl(urlType);
        MtaUtil.init(app);
        if (payConfigItem != null) {
            updatePayConfig(app, payConfigItem);
        }
    }

    /**
     * 微信先享后付下单
     *
     * @param context   上下文
     * @param wxOpenId  微信openId
     * @param payParam  支付参数对象
     * @param callBack  回调
     */
    public static void scoreOrder(@Nullable Context context, String wxOpenId,
                                  @Nullable PayParamItem payParam, @NonNull final PaySimpleCallback callBack) {
        // Both checks throw synchronously. callBack is declared non-null and is handed to
        // WXScorePayManager in both response paths.
        if (context == null) {
            throw new RuntimeException("context is null");
        }
        if (payParam == null) {
            throw new RuntimeException("payParam is null");
        }
        Map<String, String> map = new HashMap<>();
        map.put("userGuid", payParam.getYWGuid());
        map.put("wxOpenId", wxOpenId);
        map.put("productId", payParam.getProductId());
        map.put("chargeType", String.valueOf(ChargeType.ScorePay.getCode()));
        map.put("productType", String.valueOf(payParam.getProductType()));
        map.put("chargeAmount", String.valueOf(payParam.getAmout()));
        map.put("ywAmount", String.valueOf(payParam.getYWAmount()));
        map.put("channelId", String.valueOf(payParam.getChannelId()));
        map.put("channelType", String.valueOf(payParam.getChannelType()));
        MtaUtil.onMta("sdk_score_pay", "1", map, "先享后付下单-触发");
        // The trigger event is reported before this check. When PayCheckUtil says the named class
        // is unsupported, the method returns without a request and without calling callBack.
        if (!PayCheckUtil.getInstance().isSupport
                ("com.tencent.mm.opensdk.openapi.IWXAPI")) {
            return;
        }
        ContentValues values = getDefaultParameters(payParam.getYWGuid(), payParam.getYWKey());
        try {
            values.put("channelId", payParam.getChannelId());
            values.put("channelType", payParam.getChannelType());
            // The amount is truncated to two decimals as in getPlaceOrderParameters. For example,
            // 0.019f gives "0.019" and then "0.01".
            String amount = new BigDecimal(String.valueOf(payParam.getAmout()))
                    .setScale(2, RoundingMode.DOWN).toString();
            values.put("amount", amount);
            values.put("ywamount", payParam.getYWAmount());
            values.put("signature", getSignature());

            values.put("productType", payParam.getProductType());
            values.put("productId", payParam.getProductId());
            values.put("deviceType", "1");
            values.put("fromad", payParam.getFromAd());
            // extParam is a JSON object built by string concatenation. For example, open id "abc"
            // gives {"contractAccount":"abc"}.
            values.put("extParam", "{\"contractAccount\":\"" + wxOpenId + "\"}");
            // The timestamp must come before the sign, which must stay last. The sign covers the
            // values together with the names channelId, channelType, amount and ywamount.
            values.put("t", System.currentTimeMillis());
            values.put("sign", SignUtils.getSign(values,
                    "channelId", "channelType", "amount", "ywamount"));
            LogUtil.d("placeOrder param:" + values.toString());
        } catch (Exception exp) {
            LogUtil.exception(exp);
        }
        // WXScorePayManager is bound to the context before the request. Both callbacks pass the
        // response (possibly null), the caller's callback and the event map to its accept method,
        // which decides the outcome.
        WXScorePayManager.getInstance().bind(context);

        Http http = new Http();
        String url = Urls.getScoreOrderUrl();
        LogUtil.d("url param:" + url);
        long start = System.currentTimeMillis();
        http.post(context, url, values, new HttpCallback() {
            @Override
            public void onSuccess(@Nullable HttpResp resp) {
                map.put("costTime", String.valueOf(System.currentTimeMillis() - start));
                WXScorePayManager.getInstance().accept(resp, callBack, map);
            }

            @Override
            public void onError(@Nullable HttpResp resp) {
                map.put("costTime", String.valueOf(System.currentTimeMillis() - start));
                WXScorePayManager.getInstance().accept(resp, callBack, map);
            }
        });
    }

    /**
     * 设置网络地址类型
     * @param urlType 地址类型: 测试 预上线 上线 开发
     */
    public static void setUrlType(int urlType) {
        // Passes urlType straight to Urls.initUrl, the same call init makes. It takes one of the
        // TYPE_ constants.
        Urls.initUrl(urlType);
    }

    /**
     * 处理支付返回的Intent数据
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        Intent数据
     * @return 是否处理正确
     */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The outcome depends only on the pay_result extra. A missing or empty value, or any value
        // other than success, fail or cancel (in any letter case), returns false without
        // broadcasting.
        if (data != null && data.getExtras() != null) {
            String payResult = data.getExtras().getString("pay_result", "");
            if (payResult.isEmpty()) {
                return false;
            }
            // PayDataTemp.getInstance(11) supplies the pending order's data. When it or its pay
            // param is null, the success item is still broadcast, but channel, amounts and order
            // id keep the PayResultItem defaults.
            PayDataTemp dataTemp = PayDataTemp.getInstance(11);
            PayResultItem item = new PayResultItem();
            if ("success".equalsIgnoreCase(payResult)) {
                if (dataTemp != null && dataTemp.getPayParam() != null) {
                    item.mChannelID = dataTemp.getPayParam().getChannelId();
                    item.mAmount = dataTemp.getPayParam().getAmout();
                    item.mYWAmount = dataTemp.getPayParam().getYWAmount();
                    item.mOrderId = dataTemp.getOrderId();
                }
                // Statuses are 0 for success, -1 for failure and -2 for cancel, each with a string
                // resource as mInfo. True is returned only after the broadcast is sent.
                item.mStatu = 0;
                item.mInfo =
                        AppContext.getInstance().getString(R.string.ywpay_pay_success);
                BroadcastUtil.sendBroadcast(item);
                return true;
            } else if ("fail".equalsIgnoreCase(payResult)) {
                item.mStatu = -1;
                item.mInfo = AppContext.getInstance().getString(R.string.ywpay_pay_fail);
                BroadcastUtil.sendBroadcast(item);
                return true;
            } else if ("cancel".equalsIgnoreCase(payResult)) {
                item.mStatu = -2;
                item.mInfo = AppContext.getInstance().getString(R.string.ywpay_pay_cancel);
                BroadcastUtil.sendBroadcast(item);
                return true;
            }
        }
        return false;
    }

    /**
     * 注册支付信息广播
     *
     * @param context  上下文
     * @param receiver 接收广播对象
     */
    public static void registerPayReceiver(@Nullable Context context, PayResultReceiver receiver) {
        if (context == null) {
            throw new RuntimeException("context is null");
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_YWPAY_RESULT);
        // Registration goes through ReceiverMonitor rather than calling Context.registerReceiver
        // directly. The same receiver should later be passed to unregisterReceiver, which also
        // uses ReceiverMonitor.
        ReceiverMonitor.registerReceiver(context, receiver, filter);
    }

    /**
     * 使用预支付方式进行支付
     *
     * @param context  上下文
     * @param payParam 支付参数对象
     */
    public static void startPay(@Nullable final Context context, @Nullable final PayParamItem payParam) {
        // Both checks throw synchronously. After them, every outcome is broadcast rather than
        // returned, since this method takes no callback.
        if (context == null) {
            throw new RuntimeException("context is null");
        }

        if (payParam == null) {
            throw new RuntimeException("payParam is null");
        }
        // The event map records the order's key fields as strings, with chargeType as its numeric
        // code, so success and failure events can be matched to the trigger.
        Map<String, String> map = new HashMap<>();
        map.put("userGuid", payParam.getYWGuid());
        map.put("productId", payParam.getProductId());
        map.put("chargeType", String.valueOf(payParam.getChargeType().getCode()));
        map.put("productType", String.valueOf(payParam.getProductType()));
        map.put("chargeAmount", String.valueOf(payParam.getAmout()));
        map.put("ywAmount", String.valueOf(payParam.getYWAmount()));
        map.put("channelId", String.valueOf(payParam.getChannelId()));
        map.put("channelType", String.valueOf(payParam.getChannelType()));
        MtaUtil.onMta("sdk_place_order", "1", map, "创建预付费订单-触发");
        // Builds the full order body. As a side effect, the param's account key becomes the shared
        // HttpCookie key.
        ContentValues values = getPlaceOrderParameters(payParam);
        //获取下单数据
        Http http = new Http();
        String url = Urls.getPlaceOrderUrl();
        LogUtil.d("url param:" + url);
        long start = System.currentTimeMillis();
        http.post(context, url, values, new HttpCallback() {
            @Override
            public void onSuccess(@Nullable HttpResp resp) {
                map.put("costTime", String.valueOf(System.currentTimeMillis() - start));
                if (resp != null) {
                    LogUtil.e("placeOrder " + resp.getJson().toString());
                    // Results are broadcast: a non-zero server code, or a failed or non-JSON
                    // response, broadcasts -3 with the text from PayCode.getErrorMsg, and a
                    // success without orderId broadcasts -6.
                    if (resp.isJson() && resp.isSuccess()) {
                        int code = resp.getJson().optInt("code");
                        if (code == 0) {
                            JSONObject data = resp.getJson().optJSONObject("data");
                            PayResultItem item = new PayResultItem();
                            item.mOrderId = data.optString("orderId");
                            // An empty orderId ends the flow before YWPayHelper is created, so no
                            // payment step starts for this order.
                            if (TextUtils.isEmpty(item.mOrderId)) {//orderId为空
                                BroadcastUtil.sendBroadcast(-6,
                                        "orderId is null");
                                MtaUtil.onMta("sdk_place_order", "3", -6,
                                        "orderId is null", map, "创建预付费订单-失败");
                                return;
                            }
                            // Status 2 is broadcast first to announce the created order.
                            // YWPayHelper then gets the data object to carry on the payment, and
                            // only after that is the success event reported.
                            item.mStatu = 2;
                            item.mInfo = context.getString(R.string.ywpay_pay_order_success);
                            item.mChannelID = payParam.getChannelId();
                            item.mAmount = payParam.getAmout();
                            item.mYWAmount = payParam.getYWAmount();
                            BroadcastUtil.sendBroadcast(item);

                            YWPayHelper helper = new YWPayHelper(context, payParam);
                            helper.handleOrder(data);
                            MtaUtil.onMta("sdk_place_order", "2", 0, "", map, "创建预付费订单-成功");
                        } else {//placeOrder 订单错误的消息，也转发出去
                            BroadcastUtil.sendBroadcast(-3,
                                    PayCode.getErrorMsg(code, resp.getJson().optString("msg")));
                            MtaUtil.onMta("sdk_place_order", "3", code, resp.getJson().optString("msg"), map,
                                    "创建预付费订单-失败");
                        }
                    } else {//placeOrder 网络数据错误，转发出去
                        BroadcastUtil.sendBroadcast(-3,
                                PayCode.getErrorMsg(resp.getCode(), resp.getErrorMessage()));
                        MtaUtil.onMta("sdk_place_order", "3", resp.getCode(), resp.getErrorMessage(), map,
                                "创建预付费订单-失败");
                    }
                }
            }

            @Override
            public void onError(@Nullable HttpResp resp) {
                map.put("costTime", String.valueOf(System.currentTimeMillis() - start));
                if (resp != null) {
                    BroadcastUtil.sendBroadcast(-3,
                            PayCode.getErrorMsg(resp.getCode(), resp.getErrorMessage()));
                    MtaUtil.onMta("sdk_place_order", "3", resp.getCode(), resp.getErrorMessage(), map,
                            "创建预付费订单-失败");
                }
            }
        });
    }

    /**
     * 使用快捷支付方式下单
     *
     * @param context  上下文
     * @param payParam 支付参数对象
     */
    public static void quickPay(@Nullable final Context context, @Nullable final PayParamItem payParam) {
        if (context == null) {
            throw new RuntimeException("context is null");
        }

        if (payParam == null) {
            throw new RuntimeException("payParam is null");
        }

        // Same checks and event map as startPay, plus quickPay "2", recorded under the same
        // sdk_place_order event name, so the two flows share one event stream.
        Map<String, String> map1 = new HashMap<>();
        map1.put("userGuid", payParam.getYWGuid());
        map1.put("productId", payParam.getProductId());
        map1.put("chargeType", String.valueOf(payParam.getChargeType().getCode()));
        map1.put("productType", String.valueOf(payParam.getProductType()));
        map1.put("chargeAmount", String.valueOf(payParam.getAmout()));
        map1.put("ywAmount", String.valueOf(payParam.getYWAmount()));
        map1.put("channelId", String.valueOf(payParam.getChannelId()));
        map1.put("channelType", String.valueOf(payParam.getChannelType()));
        map1.put("quickPay", "2");
        MtaUtil.onMta("sdk_place_order", "1", map1, "创建预付费订单-触发");

        ContentValues values = getPlaceOrderParameters(payParam);
        // The quickPay flag is the only body difference from startPay. The order goes to the same
        // place-order URL.
        values.put("quickPay", 2);
        //获取下单数据
        String url = Urls.getPlaceOrderUrl();
        Http http = new Http();
        long start = System.currentTimeMillis();
        http.post(context, url, values, new HttpCallback() {
            @Override
            public void onSuccess(@Nullable HttpResp resp) {
                map1.put("costTime", String.valueOf(System.currentTimeMillis() - start));
                if (resp.isJson() && resp.isSuccess()) {
                    int code = resp.getJson().optInt("code");
                    if (code == 0) {
                        JSONObject data = resp.getJson().optJSONObject("data");
                        PayResultItem item = new PayResultItem();
                        item.mOrderId = data.optString("orderId");
                        // quickPayCode 1 means the server has finished the payment: a status 4
                        // broadcast with the success text is sent and YWPayHelper is not used. Any
                        // other value (0 when absent) continues as in startPay, including the
                        // empty-orderId check and the status 2 broadcast.
                        int quickPayCode = data.optInt("quickPayCode", 0);
                        if (quickPayCode == 1) {//成功
                            item.mChannelID = payParam.getChannelId();
                            item.mStatu = 4;
                            item.mInfo = context.getString(R.string.ywpay_pay_success);
                            item.mAmount = payParam.getAmout();
                            item.mYWAmount = payParam.getYWAmount();

                            BroadcastUtil.sendBroadcast(item);
                        } else {//继续后续流程
                            if (TextUtils.isEmpty(item.mOrderId)) {//orderId为空
                                BroadcastUtil.sendBroadcast(-6,
                                        "orderId is null");
                                MtaUtil.onMta("sdk_place_order", "3", -6,
                                        "orderId is null", map1, "创建预付费订单-失败");
                                return;
                            }
                            item.mStatu = 2;
                            item.mInfo = context.getString(R.string.ywpay_pay_order_success);
                            item.mChannelID = payParam.getChannelId();
                            item.mAmount = payParam.getAmout();
                            item.mYWAmount = payParam.getYWAmount();

                            BroadcastUtil.sendBroadcast(item);

                            YWPayHelper helper = new YWPayHelper(context, payParam);
                            helper.handleOrder(data);
                            MtaUtil.onMta("sdk_place_order", "2", 0, "", map1, "创建预付费订单-成功");
                        }
                    } else {//placeOrder 订单错误的消息，也转发出去
                        BroadcastUtil.sendBroadcast(-3,
                                PayCode.getErrorMsg(code, resp.getJson().optString("msg")));
                        MtaUtil.onMta("sdk_place_order", "3", code, resp.getJson().optString("msg"), map1,
                                "创建预付费订单-失败");
                    }
                } else {//placeOrder 网络数据错误，转发出去
                    BroadcastUtil.sendBroadcast(-3,
                            PayCode.getErrorMsg(resp.getCode(), resp.getErrorMessage()));
                    MtaUtil.onMta("sdk_place_order", "3", resp.getCode(), resp.getErrorMessage(), map1,
                            "创建预付费订单-失败");
                }
            }

            @Override
            public void onError(@Nullable HttpResp resp) {
                map1.put("costTime", String.valueOf(System.currentTimeMillis() - start));
                if (resp != null) {
                    BroadcastUtil.sendBroadcast(-3,
                            PayCode.getErrorMsg(resp.getCode(), resp.getErrorMessage()));
                    MtaUtil.onMta("sdk_place_order", "3", resp.getCode(), resp.getErrorMessage(), map1,
                            "创建预付费订单-失败");
                }
            }
        });
    }

    /**
     * 取消注册支付广播
     *
     * @param context  上下文
     * @param receiver 接收广播对象
     */
    public static void unregisterReceiver(@Nullable Context context, PayResultReceiver receiver) {
        if (context == null) {
            throw new RuntimeException("context is null");
        }
        // Pairs with registerPayReceiver and goes through ReceiverMonitor as well. A null context
        // throws before anything is unregistered.
        ReceiverMonitor.unregisterReceiver(context, receiver);
    }

    /**
     * 更新Pay配置
     *
     * @param context   上下文
     * @param configItem Pay支付配置
     */
    public static void updatePayConfig(@NonNull Context context, @Nullable final PayConfigItem configItem) {
        try {
            // Builds its own body instead of using getDefaultParameters, so no ticket, source or
            // extra headers are sent. With a null configItem, only appId and areaId are sent.
            ContentValues values = new ContentValues();
            values.put("appId", AppContext.APP_ID);
            values.put("areaId", AppContext.AREA_ID);
            if (configItem != null) {
                values.put("appPlatform", configItem.appPlatform);
                // Null userGuid and q36 become empty strings. appVersion has no fallback and is
                // URL-encoded, so it must be non-null: URLEncoder.encode would throw, and the
                // catch below would end the call before any request.
                values.put("userGuid", configItem.userGuid == null ? "" : configItem.userGuid);
                values.put("q36", configItem.q36 == null ? "" : configItem.q36);
                //转utf-8进行url编码
                values.put("version", URLEncoder.encode(configItem.appVersion, "utf-8"));
                values.put("sdkVersion", URLEncoder.encode("3.3.9", "utf-8"));
            }
            LogUtil.d("updatePayConfig param:" + values.toString());
            Http http = new Http();
            http.post(context, Urls.getPayConfigUrl(), values, new HttpCallback() {
                @Override
                public void onSuccess(@Nullable HttpResp resp) {
                    super.onSuccess(resp);
                    if (resp != null) {
                        LogUtil.e("updatePayConfig " + resp.getJson().toString());
                        if (resp.isJson() && resp.isSuccess()) {
                            int code = resp.getJson().optInt("code");
                            if (code == 0) {
                                JSONObject data = resp.getJson().optJSONObject("data");
                                // Only code 0 with a non-empty data object changes anything. The
                                // four returned addresses go to Urls, whose getters are read by
                                // startPay and quickPay, queryOrder, startMonthContractPay and
                                // queryContractOrder. A missing key gives optString's empty
                                // string, which is passed on as is.
                                if (data != null && data.length() > 0) {
                                    Urls.updatePlaceOrderUrl(data.optString("placeOrderUrl"));
                                    Urls.updateQueryOrderUrl(data.optString("queryOrderUrl"));
                                    Urls.updateContractOrderUrl(data.optString("contractOrderUrl"));
                                    Urls.updateQueryContractUrl(data.optString("queryContractUrl"));
                                }
                            }
                        }
                    }
                }

                @Override
                public void onError(@Nullable HttpResp resp) {
                    super.onError(resp);
                    if (resp != null) {
                        // Failures are only logged and no URL is changed. Nothing is reported to
                        // the caller, since this method has no callback.
                        LogUtil.e("updatePayConfig " + resp.getErrorMessage());
                    }
                }
            });
        } catch (Exception exp) {
            LogUtil.exception(exp);
        }
    }

    /**
     * 开启包月签约流程
     *
     * @param context  上下文
     * @param payParam 签约参数对象
     */
    public static void startMonthContractPay(@Nullable final Context context,
                                             @Nullable final PayParamItem payParam) {
        // Both checks throw synchronously. The event map matches startPay's but is reported under
        // sdk_contract_order.
        if (context == null) {
            throw new RuntimeException("context is null");
        }

        if (payParam == null) {
            throw new RuntimeException("payParam is null");
        }
        Map<String, String> map = new HashMap<>();
        map.put("userGuid", payParam.getYWGuid());
        map.put("productId", payParam.getProductId());
        map.put("chargeType", String.valueOf(payParam.getChargeType().getCode()));
        map.put("productType", String.valueOf(payParam.getProductType()));
        map.put("chargeAmount", String.valueOf(payParam.getAmout()));
        map.put("ywAmount", String.valueOf(payParam.getYWAmount()));
        map.put("channelId", String.valueOf(payParam.getChannelId()));
        map.put("channelType", String.valueOf(payParam.getChannelType()));
        MtaUtil.onMta("sdk_contract_order", "1", map, "签约-触发");
        // Starts from the default parameters, not getPlaceOrderParameters, so only the fields put
        // below reach the contract endpoint.
        ContentValues values = getDefaultParameters(payParam.getYWGuid(), payParam.getYWKey());
        try {
            values.put("channelId", payParam.getChannelId());
            values.put("channelType", payParam.getChannelType());
            values.put("signature", getSignature());
            // The amount is truncated to two decimals, e.g. 15.5f gives "15.50".
            String amount = new BigDecimal(String.valueOf(payParam.getAmout()))
                    .setScale(2, RoundingMode.DOWN).toString();
            values.put("amount", amount);

            values.put("returnUrl", "https://m.reader.example/");
            if (!TextUtils.isEmpty(payParam.getNoticeUrl())) {
                values.put("noticeUrl", payParam.getNoticeUrl());
            }
            values.put("from", "android");
            values.put("ver", payParam.getVer());
            values.put("days", payParam.getMonthPayDays());
            // extmap, gearId, productId, productType and fromad are sent only when the param is
            // month-pay. Channel, amount, returnUrl, from, ver and days are always sent.
            if (payParam.isMonthPay()) {//包月需要传入
                values.put("extmap", payParam.getExtMapJsonString());
                values.put("gearId", payParam.getGearId());
                values.put("productId", payParam.getProductId());
                values.put("productType", payParam.getProductType());
                if (!TextUtils.isEmpty(payParam.getFromAd())) {
                    values.put("fromad", payParam.getFromAd());
                }
            }
            String q36 = payParam.getQ36();
            if (!TextUtils.isEmpty(q36)) {
                values.put("q36", q36);
            }
            String qi = payParam.getIbex();
            if (!TextUtils.isEmpty(qi)) {
                values.put("ibex", qi);
            }
            LogUtil.d("placeOrder param:" + values.toString());
        } catch (Exception exp) {
            LogUtil.exception(exp);
        }

        Http http = new Http();
        // Uses the contract-order URL, which updatePayConfig can replace. Response handling
        // mirrors startPay: status 2 then YWPayHelper on success, -6 for a missing orderId, and -3
        // for server or transport errors.
        String url = Urls.getContractOrderUrl();
        LogUtil.d("url param:" + url);
        long start = System.currentTimeMillis();
        http.post(context, url, values, new HttpCallback() {
            @Override
            public void onSuccess(@Nullable HttpResp resp) {
                map.put("costTime", String.valueOf(System.currentTimeMillis() - start));
                if (resp != null) {
                    LogUtil.e("placeOrder " + resp.getJson().toString());
                    if (resp.isJson() && resp.isSuccess()) {
                        int code = resp.getJson().optInt("code");
                        if (code == 0) {
                            JSONObject data = resp.getJson().optJSONObject("data");
                            PayResultItem item = new PayResultItem();
                            item.mOrderId = data.optString("orderId");
                            if (TextUtils.isEmpty(item.mOrderId)) {//orderId为空
                                BroadcastUtil.sendBroadcast(-6,
                                        "orderId is null");
                                MtaUtil.onMta("sdk_contract_order", "3", -6,
                                        "orderId is null", map, "签约-失败");
                                return;
                            }
                            item.mStatu = 2;
                            item.mInfo = context.getString(R.string.ywpay_pay_order_success);
                            item.mChannelID = payParam.getChannelId();
                            item.mAmount = payParam.getAmout();
                            item.mYWAmount = payParam.getYWAmount();
                            BroadcastUtil.sendBroadcast(item);
                            YWPayHelper helper = new YWPayHelper(context, payParam);
                            helper.handleOrder(data);
                            MtaUtil.onMta("sdk_contract_order", "2", 0, "", map, "签约-成功");
                        } else {//placeOrder 订单错误的消息，也转发出去
                            BroadcastUtil.sendBroadcast(-3,
                                    PayCode.getErrorMsg(code, resp.getJson().optString("msg")));
                            MtaUtil.onMta("sdk_contract_order", "3", code, resp.getJson().optString("msg"), map,
                                    "签约-失败");
                        }
                    } else {//placeOrder 网络数据错误，转发出去
                        BroadcastUtil.sendBroadcast(-3,
                                PayCode.getErrorMsg(resp.getCode(), resp.getErrorMessage()));
                        MtaUtil.onMta("sdk_contract_order", "3", resp.getCode(), resp.getErrorMessage(), map,
                                "签约-失败");
                    }
                }
            }

            @Override
            public void onError(@Nullable HttpResp resp) {
                map.put("costTime", String.valueOf(System.currentTimeMillis() - start));
                if (resp != null) {
                    BroadcastUtil.sendBroadcast(-3,
                            PayCode.getErrorMsg(resp.getCode(), resp.getErrorMessage()));
                    MtaUtil.onMta("sdk_contract_order", "3", resp.getCode(), resp.getErrorMessage(), map,
                            "签约-失败");
                }
            }
        });
    }

    //endregion
}
