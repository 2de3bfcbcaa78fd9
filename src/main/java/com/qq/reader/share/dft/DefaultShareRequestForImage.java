/*
 * Shares a picture given by its image url. A local, non-empty file is committed to the share cache
 * at once; otherwise a ShareDataLoadTask is queued to obtain it, except in mode 5, which proceeds
 * without it. getLoadType is the loader hook: it commits any set path and answers load type 1, or
 * 2 when no path is set.
 */
package com.qq.reader.share.dft;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.qq.reader.share.ShareDataLoadTask;
import com.qq.reader.share.ShareDataLoader;
import com.qq.reader.share.ShareRequestAction;
import com.ixlefen.component.task.ReaderTaskHandler;

import java.io.File;

public class DefaultShareRequestForImage extends ShareRequestAction implements ShareDataLoader {
    public DefaultShareRequestForImage(Context context) {
        super(context);
        this.maxLength = 1;
    }

    @Override
    public boolean loadData(Activity activity, DataLoadListener loadListen) {
        // The file must exist and be non-empty, so an empty partial file is not shared.
        if (getImageUrl() != null && new File(getImageUrl()).exists() && new File(getImageUrl()).length() > 0) {
            commitDownloadedFile();
            return true;
        } else if (getDisplayMode() != 5) {
            // This object serves as both the request and the loader for the task, which reports
            // through loadListen.
            ShareDataLoadTask downloadTask = new ShareDataLoadTask(this, this, loadListen);
            ReaderTaskHandler.getInstance().addTask(downloadTask);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void parseData(String result, ShareRequestAction action, DataLoadListener loadListen) {
    }

    protected String getImagePath() {
        return getImageUrl();
    }

    @Override
    public int getLoadType() {
        String url = getImagePath();
        if (!TextUtils.isEmpty(url)) {
            setImageUrl(url);
            commitDownloadedFile();
            // The share type is reset to 0 whenever a path is present.
            setShareType(0);
            return 1;
        }
        return 2;
    }
}
