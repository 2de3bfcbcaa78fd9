/*
 * On a successful load, opens the PAG file at path into pagAnimView, which must be assigned first;
 * a failure changes nothing.
 */
package com.qq.reader.module.feed.widget.tabs;

import com.qq.reader.pagloader.IPagLoaderListener;

import org.libpag.PAGFile;

class PAGCallbackProxy implements IPagLoaderListener {
    PagAnimFeedView pagAnimView;


    @Override
    public void onSuccess(String path) {
        PAGFile pagFile = PAGFile.Load(path);
        pagAnimView.setComposition(pagFile);
        pagAnimView.setScaleMode(1);
    }

    @Override
    public void onFail() {
    }
}
