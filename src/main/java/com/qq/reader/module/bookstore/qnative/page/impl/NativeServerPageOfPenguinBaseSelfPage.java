/*
 * Loads a book's end page from the bid, chapter id and chapter UUID arguments through
 * LoadPenguinNetDataTask and shows it in EndPagePenguinFragment. applyJson lets the parent parse
 * the response and then empties cards and cardMap, so this page keeps no cards itself. Its
 * processJson and copyDataFrom have empty bodies, so nothing is processed or copied from another
 * page.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.readertask.protocol.LoadPenguinNetDataTask;
import com.qq.reader.module.bookstore.qnative.fragment.EndPagePenguinFragment;
import com.qq.reader.module.bookstore.qnative.storage.task.BaseNativeDataTask;
import com.xx.reader.ReaderApplication;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeServerPageOfPenguinBaseSelfPage extends NativeCommonServerPage {

    private String url;

    public NativeServerPageOfPenguinBaseSelfPage(Bundle arguments) {
        super(arguments);
    }

    @Override
    public String buildRequestUrl(@Nullable Bundle mArguments) {
        // Null arguments give an empty URL and leave the url field unchanged.
        if(mArguments == null){
            return "";
        }
        String chapterId = mArguments.getString("KEY_JUMP_PAGEDID");
        String bookId = mArguments.getString("bid");
        String chapterUuid = mArguments.getString("URL_BUILD_PERE_CHAPTER_UUID");
        // Java string concatenation writes a missing argument as "null" in the query, e.g.
        // "bid=null".
        url = OldServerUrl.END_PAGE_URL + "bid=" + bookId + "&cid=" + chapterId + "&chapterUuid="+chapterUuid;
        return url;
    }


    @Override
    public void applyJson(JSONObject jsonObject) {
        super.applyJson(jsonObject);
        // Clearing happens after the parent's parsing, so any cards it built from this response
        // are dropped.
        cards.clear();
        cardMap.clear();
        if(jsonObject != null){
            JSONArray list = jsonObject.optJSONArray("books");
            if(list == null){
                return;
            }
            list.length();
        }
        if (!arguments.containsKey("LOCAL_STORE_IN_TITLE") && !TextUtils.isEmpty("")) {
            arguments.putString("LOCAL_STORE_IN_TITLE", "");
        }

    }

    @Nullable
    @Override
    public Class getFragmentClass() {
        return EndPagePenguinFragment.class;
    }


    @Override
    public BaseNativeDataTask createDataTask() {
        // The task is given the application context, not an activity's.
        return new LoadPenguinNetDataTask(ReaderApplication.getApplicationImp().getApplicationContext(), this);
    }

    protected void processJson(@Nullable JSONObject originJson, @Nullable JSONObject modifyJson) {

    }


    @Override
    public void copyDataFrom(NativeServerPage from, boolean isRecycled) {

    }
}
