/*
 * Adds a "change" action to the 1+4 book card. When changeUrl is non-empty and no request is in
 * flight, a task is queued on ReaderTaskHandler. The response's "dataList" object is parsed, and
 * its book entries overwrite the front of the current item list in place. The views are then
 * rebound through runOnUiThread. The isRequesting flag allows only one request at a time and is
 * cleared in both callbacks.
 */
package com.qq.reader.module.feed.card;

import android.text.TextUtils;
import android.widget.Toast;

import com.qq.reader.common.readertask.protocol.Feed1PlusHor4GetChangeBookListTask;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.view.ReaderToast;
import com.xx.pay.R;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ReaderTaskHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Feed1PlusHor4BookCardWithChangeByNet extends Feed1PlusHor4BookCard {

    /**
     * Set before the task is queued and cleared in either callback; while it is true, further
     * change requests are ignored.
     */
    private boolean isRequesting = false;
    public Feed1PlusHor4BookCardWithChangeByNet(NativeBasePage bindPage, int index, int subIndex) {
        super(bindPage, index, subIndex);
    }

    @Override
    public void attachView() {
        super.attachView();
    }

    /**
     * 把新的数据，进行填充
     */
    synchronized private void updateItemsFromJson(JSONObject json) {
        // Reads the array named by getListName ("bookList"); a missing array leaves the items
        // untouched.
        JSONArray array = json.optJSONArray(getListName());
        if (array == null) {
            return;
        }
        int len = array.length();
        // Example: with mDispaly 5 and 3 entries, indices 0–2 are replaced and 3–4 keep their old
        // items; with 8 entries, only the first 5 are used. The item list must already hold at
        // least copySize entries for set to succeed.
        int copySize = Math.min(mDispaly, len);// 取大小较小的，只有这么多的
        JSONObject itemJson;
        if (copySize > 0) {
            for (int i = 0; i < copySize; i++) {
                try {
                    itemJson = array.getJSONObject(i);
                } catch (JSONException e) {
                    // A malformed entry stops copying, but entries already replaced stay, so the
                    // list can mix new and old items.
                    return;
                }
                Item item = createItem(i, itemJson);
                if (item != null) {
                    // A null item leaves the old item at that position.
                    getItemList().set(i, item);
                }
            }
        }
    }


    /**
     * Called from the title click listener; it does nothing if there is no change URL or a request
     * is still running.
     */
    final void requestChangeBooks(){
        if (!TextUtils.isEmpty(changeUrl) && !isRequesting) {
            isRequesting = true;
            final Feed1PlusHor4GetChangeBookListTask task = new Feed1PlusHor4GetChangeBookListTask(changeUrl, new ReaderJSONNetTaskListener() {
                @Override
                public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception exp) {
                    if (getEvnetListener() != null && getEvnetListener().getFromActivity() != null) {
                        getEvnetListener().getFromActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ReaderToast.makeText(getEvnetListener().getFromActivity(), R.string.net_error_toast, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    // Cleared after scheduling the toast, so the user can retry.
                    isRequesting = false;
                }

                @Override
                public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String response, long serverTime) {
                    JSONObject data, dataList;
                    try {
                        data = new JSONObject(response);
                        // A response without "dataList" leaves the items unchanged, but the views
                        // are still rebound below.
                        dataList = data.optJSONObject("dataList");
                        if (dataList != null) {
                            updateItemsFromJson(dataList);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (getEvnetListener() != null && getEvnetListener().getFromActivity() != null) {
                            getEvnetListener().getFromActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ReaderToast.makeText(getEvnetListener().getFromActivity(), com.xx.reader.R.string.common_net_error, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                    }
                    // The rebind runs even after a parse error, redrawing whatever items are
                    // current; it is posted with runOnUiThread so the views are updated on the UI
                    // thread.
                    if (getItemList() != null && getItemList().size() > 0 && getEvnetListener() != null && getEvnetListener().getFromActivity() != null) {
                        getEvnetListener().getFromActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bindBookViews(getItemList());
                            }
                        });
                    }
                    isRequesting = false;
                }
            });

            ReaderTaskHandler.getInstance().addTask(task);
        }
    }
}
