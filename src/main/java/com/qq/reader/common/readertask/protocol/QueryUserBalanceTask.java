/*
 * Both public constructors wrap the caller's listener in a private Result and pass it to the
 * private constructor, which builds the JSON listener and the query url. Received data goes
 * through parse. A null result or a connection error becomes the caller's failure callback, and
 * any UserBalance becomes the success callback. Result joins the two public listener styles into
 * one path.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.charge.voucher.entity.UserBalance;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;

import org.json.JSONObject;

/**
 * Asks the server for the user's balance (coins, vouchers, tickets, gifts) in the context of a
 * book. The answer is parsed into a UserBalance; a failed request or a non-zero code reports a
 * failure.
 */
public class QueryUserBalanceTask extends ReaderProtocolJSONTask {
    public static final String QUERY_BALANCE_URL = OldServerUrl.SERVER_URL + "user/balance?";

    public interface UserBalanceResultListner {
        void onSuccess(UserBalance userBalance);

        void onFailed();
    }

    public interface BalanceCallback {
        void onBalance(UserBalance balance);

        void onFail();
    }

    public QueryUserBalanceTask(final UserBalanceResultListner listener, String bookId, int type) {
        this(bookId, type, new Result() {
            public void done(UserBalance balance) {
                // With a null listener the answer is still requested and parsed, but no callback
                // is made.
                if (listener == null) return;
                if (balance != null) listener.onSuccess(balance); else listener.onFailed();
            }
        });
    }

    public QueryUserBalanceTask(final BalanceCallback callback, String bookId, int type) {
        this(bookId, type, new Result() {
            public void done(UserBalance balance) {
                if (callback == null) return;
                if (balance != null) callback.onBalance(balance); else callback.onFail();
            }
        });
    }

    private interface Result {
        void done(UserBalance balance);
    }

    private QueryUserBalanceTask(String bookId, int type, final Result result) {
        super(new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String data, long contentLength) {
                // parse returns null for bad JSON or a non-zero code, so those cases reach the
                // failure callback just as a connection error does.
                result.done(parse(data));
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
                result.done(null);
            }
        });
        mUrl = QUERY_BALANCE_URL + "bid=" + bookId + "&type=" + type;
    }

    /**
     * When code is absent it defaults to 0 and counts as success. Fields are read from "data" if
     * that object exists, otherwise from the top level, and a missing field gives 0 or an empty
     * desc. For example, {"code":0,"data":{"balance":30}} yields balance 30 with every other count
     * 0 and loaded set to true.
     */
    static UserBalance parse(String data) {
        try {
            JSONObject json = new JSONObject(data);
            if (json.optInt("code", 0) != 0) {
                return null;
            }
            JSONObject body = json.optJSONObject("data") != null ? json.optJSONObject("data") : json;
            UserBalance balance = new UserBalance();
            balance.balance = body.optInt("balance");
            balance.chargeCount = body.optInt("chargeCount");
            balance.ticketCount = body.optInt("ticketCount");
            balance.giftCount = body.optInt("giftCount");
            balance.desc = body.optString("desc", "");
            balance.loaded = true;
            return balance;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean isNeedLogin() {
        return true;
    }
}
