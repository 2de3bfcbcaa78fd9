package com.qq.reader.module.bookstore.qnative.page;

import android.os.Bundle;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.storage.task.BaseNativeDataTask;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;

/**
 * Base of the pages that are built on the device instead of loaded from the server: the subclass
 * fills its cards from the JSON it is handed (fillData) and writes its cards as text
 * (serializeCards), which is also the page's cards key. Such a page never expires and has no data
 * task.
 */
public abstract class NativeBaseLocalPage extends NativeBasePage {

    public NativeBaseLocalPage() {
    }

    public NativeBaseLocalPage(Bundle args) {
        this.arguments = args;
    }

    /** Fills the page's cards from the JSON it is handed. */
    protected abstract void fillData(JSONObject outerJson);

    /** The cards as text (the cards key and what the page writes to the cache). */
    public abstract String serializeCards(List<BaseCard> cardDataList);

    @Override
    public boolean isExpired() {
        return false;
    }

    @Override
    public boolean isFromServer() {
        return false;
    }

    @Override
    public String buildCardsKey(List<BaseCard> cards) {
        return serializeCards(cards);
    }

    @Override
    protected void applyJson(JSONObject json) {
        fillData(json);
    }

    @Override
    public void onPrepare(String key) {
    }

    @Override
    public BaseNativeDataTask createDataTask() {
        return null;
    }

    @Override
    public void serialize(OutputStream out) {
        String text = serializeCards(cards);
        if (text == null) {
            return;
        }
        try {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
