/*
 * Turns a fans-club gift event, delivered as a Bundle, into either an exchange request or a use
 * request, after checking the gift's required VIP level against the user's. Each request runs as a
 * task on ReaderTaskHandler, and its listener parses the JSON reply. Code 0 counts as success and
 * any other code as a business error, while an empty body, a parse failure or a connection error
 * counts as a network error. Every outcome is posted to the UI thread and passed to the listener
 * stored by attach, which detach clears.
 */
package com.qq.reader.module.sns.fansclub.delegator;

import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.sns.fansclub.task.FansGiftExchangeTask;
import com.qq.reader.module.sns.fansclub.task.FansGiftUseTask;
import com.qq.reader.view.ReaderToast;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ReaderTaskHandler;

import org.json.JSONObject;

/**
 * 粉丝礼物兑换的代理类
 *
 */
public class FansGiftExchangeDelegator {

    /**
     * 兑换礼物监听器
     * 
     */
    public interface FansGiftExchangeListener {
        /**
         * 兑换礼物成功
         */
        void onExchangeSuccess();

        /**
         * 兑换礼物失败
         * 
         * @param giftBid
         *            礼物bid
         * @param errCode
         *            错误码
         */
        void onExchangeError(String giftBid, int errCode);

        /**
         * 使用礼物成功
         */
        void onUseSuccess();

        /**
         * 使用礼物失败
         * 
         * @param giftBid
         *            礼物bid
         * @param errCode
         *            错误码
         */
        void onUseError(String giftBid, int errCode);

        /**
         * 网络错误
         */
        void onNetworkError();
    }

    /**
     * 承载的Activity
     */
    private ReaderBaseActivity activity;
    /**
     * 兑换礼物监听器
     */
    private FansGiftExchangeListener listener;

    /**
     * 兑换礼物
     * 
     * @param giftBid
     *            礼物bid
     * @param giftId
     *            礼物ID
     */
    private void exchangeGift(final String giftBid, String giftId) {
        // The gift bid is captured so the error callback can report which gift failed; the gift ID
        // is only passed to the task.
        FansGiftExchangeTask exchangeTask = new FansGiftExchangeTask(giftBid, giftId,
                new ReaderJSONNetTaskListener() {

            @Override
            public void onConnectionError(ReaderProtocolTask task,
                    Exception ex) {
                // Connection failures take the same path as empty or unparsable replies: a toast
                // plus onNetworkError.
                showNetworkError();
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask jsonNetTask,
                                                String content, long frameworkId) {
                try {
                    if (!TextUtils.isEmpty(content)) {
                        JSONObject jsonObject = new JSONObject(content);
                        // optInt returns 0 when the key is missing, so a reply without a code
                        // field takes the success branch.
                        int code = jsonObject.optInt("code");
                        if (code == 0) {
                            showExchangeSuccess();
                        } else {
                            // Non-zero codes reach the listener unchanged, for example code 3
                            // arrives as onExchangeError(giftBid, 3), with no toast from this
                            // class.
                            notifyExchangeError(giftBid, code);
                        }
                    } else {
                        showNetworkError();
                    }
                } catch (Exception e) {
                    // Malformed JSON is logged and handled like a connection error.
                    Logger.e("Error", e.getMessage());
                    showNetworkError();
                }
            }
        });
        // The request is only queued here; every result comes back later through the callbacks
        // above.
        ReaderTaskHandler.getInstance().addTask(exchangeTask);
    }

    /**
     * 兑换成功通知
     */
    private void showExchangeSuccess() {
        // The toast and the listener call are posted to the UI thread rather than run inside the
        // network callback.
        Utility.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String successTip = ReaderApplication.getApplicationImp()
                        .getResources()
                        .getString(R.string.fans_gift_exchange_success_tip);
                ReaderToast.makeTextWithMessage(
                        ReaderApplication.getApplicationImp(), successTip, 0)
                        .show();
                // The success toast is shown even when no listener is attached, for example after
                // detach.
                if (listener != null) {
                    listener.onExchangeSuccess();
                }
            }
        });
    }

    /**
     * 兑换失败统一处理
     * 
     * @param giftBid
     *            礼物bid
     * @param errCode
     *            错误码
     */
    private void notifyExchangeError(final String giftBid, final int errCode) {
        Utility.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onExchangeError(giftBid, errCode);
                }
            }
        });
    }

    /**
     * 网络错误统一处理
     */
    private void showNetworkError() {
        // Shared by the exchange and use paths, so the same network-unavailable toast appears for
        // either request.
        Utility.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String failTip = ReaderApplication.getApplicationImp()
                        .getResources()
                        .getString(R.string.net_not_available);
                ReaderToast.makeTextWithMessage(
                        ReaderApplication.getApplicationImp(), failTip, 0)
                        .show();
                if (listener != null) {
                    listener.onNetworkError();
                }
            }
        });
    }

    /**
     * 使用礼物
     * 
     * @param giftBid
     *            礼物bid
     * @param giftId
     *            礼物ID
     */
    private void useGift(final String giftBid, String giftId) {
        // Mirrors exchangeGift with FansGiftUseTask; unlike exchange, success here shows no toast
        // and only calls onUseSuccess.
        FansGiftUseTask useTask = new FansGiftUseTask(giftBid, giftId,
                new ReaderJSONNetTaskListener() {

            @Override
            public void onConnectionError(ReaderProtocolTask task,
                                          Exception ex) {
                showNetworkError();
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask jsonNetTask,
                                                String content, long frameworkId) {
                try {
                    if (!TextUtils.isEmpty(content)) {
                        JSONObject jsonObject = new JSONObject(content);
                        int code = jsonObject.optInt("code");
                        if (code == 0) {
                            notifyUseSuccess();
                        } else {
                            notifyUseError(giftBid, code);
                        }
                    } else {
                        showNetworkError();
                    }
                } catch (Exception e) {
                    Logger.e("Error", e.getMessage());
                    showNetworkError();
                }
            }
        });
        ReaderTaskHandler.getInstance().addTask(useTask);
    }

    /**
     * 使用礼物成功统一处理
     */
    private void notifyUseSuccess() {
        Utility.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onUseSuccess();
                }
            }
        });
    }

    /**
     * 使用礼物失败统一处理
     * 
     * @param giftBid
     *            礼物bid
     * @param errCode
     *            错误码
     */
    private void notifyUseError(final String giftBid, final int errCode) {
        Utility.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onUseError(giftBid, errCode);
                }
            }
        });
    }

    /**
     * 处理业务逻辑
     * 
     * @param bundle
     *            事件参数
     */
    public void handleEvent(Bundle bundle) {
        // A null bundle is ignored with no callback. Missing string keys come back null and
        // missing ints as 0, and a vipLvl of 0 means the gift is treated as having no VIP
        // requirement.
        if (bundle != null) {
            String eventType = bundle.getString("FANS_GIFT_EXCHANGE_EVENT_TYPE");
            String giftBid = bundle
                    .getString("FANS_GIFT_EXCHANGE_EVENT_PARAM_GIFT_BID");
            String giftId = bundle
                    .getString("FANS_GIFT_EXCHANGE_EVENT_PARAM_GIFT_ID");
            //记录来源位置
            String payStat = bundle.getString("type_paysource", "by000");
            // When true, a user failing the VIP check gets no login jump and no callback; the
            // event is dropped.
            boolean hasLoginedExchange = bundle.getBoolean("hasLoginedExchange");
            int vipLvl = bundle.getInt("vipType");
            int userVipLvl = bundle.getInt("userVipType");

            // 礼物要求vip等级时，先校验用户的vip等级
            if (vipLvl == 1 || vipLvl == 2) {
                // Example: vipLvl 1 with userVipLvl 2 passes, because the only pairing rejected
                // inside this branch is gift level 2 against user level 1.
                if (userVipLvl == 1 || userVipLvl == 2) {
                    // 礼物要求等级2而用户为等级1时不满足
                    if (vipLvl == 2 && userVipLvl == 1) {
                        if (!hasLoginedExchange) {
                            // payStat falls back to by000 when the caller supplies no source, so
                            // jumpToLogin still receives a source value.
                            jumpToLogin(payStat);
                        }
                    } else {
                        // 兑换礼物
                        if ("FANS_GIFT_EXCHANGE_EVENT_EXCHANGE".equals(eventType)) {
                            exchangeGift(giftBid, giftId);
                        }// 仅使用礼物
                        else if ("FANS_GIFT_EXCHANGE_EVENT_USE".equals(eventType)) {
                            useGift(giftBid, giftId);
                        }
                    }
                } else {
                    // Users with a VIP level other than 1 or 2, including the default 0, are sent
                    // to login for any VIP-only gift.
                    if (!hasLoginedExchange) {
                        jumpToLogin(payStat);
                    }
                }
            } else {
                // 兑换礼物
                if ("FANS_GIFT_EXCHANGE_EVENT_EXCHANGE".equals(eventType)) {
                    // Gifts with no VIP requirement, or any level other than 1 and 2, go straight
                    // to the request; an unknown event type does nothing.
                    exchangeGift(giftBid, giftId);
                }// 仅使用礼物
                else if ("FANS_GIFT_EXCHANGE_EVENT_USE".equals(eventType)) {
                    useGift(giftBid, giftId);
                }
            }
        }
    }

    /**
     * 带来源位置跳转
     * @param type 来源位置
     */
    protected void jumpToLogin(String type) {
        // Uses the activity stored by attach, so attach has to run before a login jump can work.
        JumpActivityUtil.jumpWithPaySource(activity, type);
    }

    /**
     * 绑定监听器
     * 
     * @param activity
     *            绑定的Activity
     * @param listener
     *            兑换礼物结果的监听器
     */
    public void attach(ReaderBaseActivity activity,
                       FansGiftExchangeListener listener) {
        // Must run before handleEvent: the activity is needed for login jumps and the listener for
        // results.
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * 销毁监听器
     */
    public void detach() {
        // Only the listener is cleared; the activity reference stays, and requests already queued
        // still complete and show their toasts.
        this.listener = null;
    }

}
