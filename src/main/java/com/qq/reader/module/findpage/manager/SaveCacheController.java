/*
 * Writes one server response into four file caches, each through its own IO task queued on
 * ReaderTaskHandler, so the save methods return before any write happens. Every cache receives the
 * whole response JSON, not just its section. FindPageLoadAllDataManager reads the files back under
 * the same keys, and the page picks out the section it needs.
 */
package com.qq.reader.module.findpage.manager;

import com.qq.reader.module.findpage.cache.SimpleFileAccountCache;
import com.qq.reader.module.findpage.cache.SimpleFileCache;
import com.qq.reader.module.findpage.cache.SimpleFileTopicCache;
import com.qq.reader.module.findpage.cache.SimpleFileVideoCache;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderIOTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaveCacheController {

    public void saveAll(final JSONObject jsonObject) {
        saveTopList(jsonObject);
        saveTopCard(jsonObject);
        saveTopicCard(jsonObject);
        saveVideoCard(jsonObject);
    }

    public void saveTopList(final JSONObject jsonObject) {
        JSONArray topList = jsonObject.optJSONArray("topList");
        // Only the entrance file is guarded: when topList is missing or empty, the previous
        // findpage file is kept, while the other three files are overwritten on every call.
        if (topList != null && topList.length() > 0) {
            ReaderIOTask readerIOTask = new ReaderIOTask() {
                @Override
                public void run() {
                    super.run();
                    // toString runs inside the task, so the file holds the object as it is when
                    // the task runs, not as it was when it was queued.
                    SimpleFileCache.getInstance().writeContent("findpage", jsonObject.toString());
                }
            };
            ReaderTaskHandler.getInstance().addTask(readerIOTask);
        }
    }

    public void saveTopCard(final JSONObject jsonObject) {
        ReaderIOTask readerIOTask = new ReaderIOTask() {
            @Override
            public void run() {
                super.run();
                SimpleFileAccountCache.getInstance().writeContent("findpagetop", jsonObject.toString());
            }
        };
        ReaderTaskHandler.getInstance().addTask(readerIOTask);
    }

    public void saveTopicCard(final JSONObject jsonObject) {
        ReaderIOTask readerIOTask = new ReaderIOTask() {
            @Override
            public void run() {
                super.run();
                SimpleFileTopicCache.getInstance().writeContent("findpagetopic", jsonObject.toString());
            }
        };
        ReaderTaskHandler.getInstance().addTask(readerIOTask);
    }

    public void saveVideoCard(final JSONObject jsonObject) {
        ReaderIOTask readerIOTask = new ReaderIOTask() {
            @Override
            public void run() {
                super.run();
                SimpleFileVideoCache.getInstance().writeContent("findpagevideo", jsonObject.toString());
            }
        };
        ReaderTaskHandler.getInstance().addTask(readerIOTask);
    }
}
