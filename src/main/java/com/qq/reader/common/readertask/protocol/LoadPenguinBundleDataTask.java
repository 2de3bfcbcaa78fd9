/*
 * Fills a Penguin self page from JSON stored in the page's argument bundle instead of from the
 * network. loadData parses the string, hands it to the page and then notifies the activity
 * handler. The network and load callbacks stay empty, so the local path is the only one.
 */
package com.qq.reader.common.readertask.protocol;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPageOfPenguinBaseSelfPage;
import com.qq.reader.module.bookstore.qnative.storage.disk.LoadDiskDataListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 参考LoadPenguinNetDataTask
 * 替换网络数据为本地json数据
 */
public class LoadPenguinBundleDataTask extends LoadExistNativeDataTask implements LoadDiskDataListener {
    private static final long serialVersionUID = 1;

    public LoadPenguinBundleDataTask(Context context, NativeBasePage page) {
        super(context, page);
    }

    @Override
    public void onConnectionError(ReaderProtocolTask task, Exception e) {

    }

    @Override
    public void onConnectionRecieveData(ReaderProtocolTask task, String data, long oData) {

    }

    @Override
    public void onLoadSucess(Object recieveData) {

    }

    @Override
    public void onLoadFailed(Object recieveData) {

    }

    @Override
    protected void loadData() {
        // Only NativeServerPageOfPenguinBaseSelfPage pages are handled; for any other page type
        // loadData does nothing and sends no message.
        if (mPage instanceof NativeServerPageOfPenguinBaseSelfPage) {
            Bundle bundle = mPage.getArguments();
            if (bundle != null) {
                // A missing key defaults to an empty string, which the next check skips, so the
                // page is never refreshed with absent data.
                String localJson = bundle.getString("LOCAL_STORE_IN_JSON", "");
                if (!TextUtils.isEmpty(localJson)) {
                    JSONObject jsonObject = null;
                    try {
                        // Malformed JSON throws here and jumps to the catch, so refreshJson,
                        // setPageLimit and the message are all skipped.
                        jsonObject = new JSONObject(localJson);
                        mPage.refreshJson(jsonObject);
                        mPage.setPageLimit(1002);
                        // Without a handler the page is still refreshed but nothing is notified;
                        // with one, the message carries the page itself as obj.
                        if (mActivityHandler != null) {
                            Message msg = Message.obtain();
                            msg.what = 500000;
                            msg.obj = mPage;
                            mActivityHandler.sendMessage(msg);
                        }
                    } catch (JSONException e) {
                        // A parse failure is only printed, and no callback reaches the caller.
                        e.printStackTrace();
                    }

                }
            }
        }

    }


}
