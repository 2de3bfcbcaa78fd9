/*
 * Base for pages whose data comes from the server and is kept as a JSON string. It counts a page
 * as expired once its expiry time is reached, and loads through a LoadNativePageDataTask.
 * refreshJson resets the cards and stored JSON before the subclass parses, and serialize writes
 * that JSON string as the bytes saved by saveToCache.
 */
package com.qq.reader.module.bookstore.qnative.page;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.storage.task.BaseNativeDataTask;
import com.qq.reader.module.bookstore.qnative.storage.task.LoadNativePageDataTask;
import com.xx.reader.ReaderApplication;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONObject;

public abstract class NativeBaseServerPage extends NativeBasePage {

    /**
     * Set by setLoadError; nothing in this class reads it.
     */
    private Exception loadError;//加载时出现的异常


    @Override
    public boolean isExpired() {
        // Because setExpireTime turns non-positive times into 0, a page without a valid expiry
        // always counts as expired.
        return getExpireTime() <= System.currentTimeMillis();
    }

    // 是否来自服务器数据
    @Override
    public boolean isFromServer() {
        return true;
    }

    public void setLoadError(Exception error) {
        this.loadError = error;
    }

    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }

    @Override
    public void onPrepare(String key) {
    }

    @Override
    public void copyFrom(NativeBasePage src) {
        super.copyFrom(src);
        // src must be a NativeBaseServerPage, or the cast throws ClassCastException; the URL is
        // copied after the base state.
        this.url = ((NativeBaseServerPage) src).url;
    }

    @Override
    public BaseNativeDataTask createDataTask() {
        // Uses the application context so the task does not hold a page-level context.
        return new LoadNativePageDataTask(ReaderApplication.getApplicationImp().getApplicationContext(), this);
    }

    @Override
    public final void refreshJson(JSONObject json) {
        // Final, so every server page starts parsing with empty cards and map, and with jsonData
        // and jsonString set to the new JSON; a null json throws before applyJson is reached.
        cards.clear();
        cardMap.clear();
        jsonData = json;
        jsonString = json.toString();
        super.refreshJson(json);
    }

    @Override
    public String buildCardsKey(List<BaseCard> cards) {
        return "";
    }

    @Override
    protected void applyJson(JSONObject json) {
    }

    @Override
    public void serialize(OutputStream out) {
        try {
            if (jsonString != null) {
                byte[] buffer = jsonString.getBytes("UTF-8");
                out.write(buffer);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
