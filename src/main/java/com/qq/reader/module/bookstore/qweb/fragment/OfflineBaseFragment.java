package com.qq.reader.module.bookstore.qweb.fragment;

import android.content.Context;

import com.ixlefen.component.businesstask.ordinal.ReaderDownloadTask;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.reader.zebra.utils.MD5Utils;
import com.qq.reader.common.utils.NetWorkUtil;
import com.qq.reader.component.offlinewebview.web.core.WebBrowserJsEx;
import com.xx.reader.common.Constant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Base of the bookstore's web page fragments (the fragment form of OfflineBaseActivity): the context
 * the page works in, its JS bridge, and the images of its pages served from the offline image cache
 * (an image not cached yet is downloaded there for the next time).
 */
public abstract class OfflineBaseFragment extends BaseFragment {

    protected Context mContext;

    protected WebBrowserJsEx mJsEx;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /** Sets up the page's web view and its settings. */
    protected abstract void initWebView();

    /** The cached copy of a page image, or null (then a download of it into the cache starts when online). */
    public InputStream getImage(String url) {
        File file = new File(Constant.offlineImgCacheDir + MD5Utils.getMD5(url));
        if (file.exists()) {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            }
        }
        if (mContext != null && NetWorkUtil.isNetworkConnected(mContext)) {
            ReaderTaskHandler.getInstance().addTask(new ReaderDownloadTask(mContext, file.getAbsolutePath(), url));
        }
        return null;
    }
}
