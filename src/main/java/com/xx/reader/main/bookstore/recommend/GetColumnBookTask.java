/*
 * Builds a POST request whose JSON body asks the server for a book list, filtered by scene, tab
 * and tags and sorted by sortType. The constructor stores the filters and sets the target URL.
 * getRequestContent later turns the filters into the body, and the listener receives the result
 * through the parent task.
 */
package com.xx.reader.main.bookstore.recommend;

import com.xx.reader.appconfig.ServerUrl;
import com.ixlefen.baseutil.ext.JsonUtilKt;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

import java.util.HashMap;
import java.util.List;

public class GetColumnBookTask extends ReaderProtocolJSONTask {
    private String scene;
    private int tabFilter;
    private List<Integer> tagFilter;
    private int sortType;


    public GetColumnBookTask(String scene, int tabFilter, List<Integer> tagFilter, int sortType, ReaderJSONNetTaskListener readerJSONNetTaskListener) {
        super(readerJSONNetTaskListener);
        this.scene = scene;
        this.tabFilter = tabFilter;
        this.tagFilter = tagFilter;
        this.sortType = sortType;
        this.mUrl = ServerUrl.BookStore.columnBookListUrl;
    }

    @Override
    protected String getRequestContent() {
        // The raw map holds values of mixed types (string, ints, list) side by side; a null scene
        // or tagFilter is put in as is and left to toJson.
        HashMap content = new HashMap<String, Object>();
        content.put("scene", scene);
        content.put("tagFilter", tagFilter);
        content.put("tabFilter", tabFilter);
        content.put("sortType", sortType);
        return JsonUtilKt.toJson(content);
    }

    @Override
    public String getContentType() {
        return "application/json";
    }

    @Override
    public String getRequestMethod() {
        return "POST";
    }
}
