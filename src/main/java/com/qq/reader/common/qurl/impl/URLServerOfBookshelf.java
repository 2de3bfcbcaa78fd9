/*
 * Opens the best seller list when the path type is bestSeller, ignoring case. The cbid query value
 * becomes the "cbid" extra of an explicit Intent for TopBookListActivity, which is started from
 * the current activity. Other path types return false.
 */
package com.qq.reader.common.qurl.impl;

import android.app.Activity;
import android.content.Intent;

import com.qq.reader.common.qurl.URLServer;
import com.xx.reader.bookshelf.ui.TopBookListActivity;

import java.util.List;
import java.util.Map;

public class URLServerOfBookshelf extends URLServer {

    public URLServerOfBookshelf(Activity act, String host, String path) {
        super(act, host, path);
    }

    @Override
    public void initValidActions(List<String> args) {
        args.add("bestSeller");
    }

    @Override
    public boolean parserURL() throws Exception {
        String ptype = getPathType();
        if ("bestSeller".equalsIgnoreCase(ptype)) {
            openBestSellerList();
            return true;
        } else {
            return false;
        }
    }

    private void openBestSellerList() {
        Map<String, String> params = getParameterMap();
        // cbid is null when the link omits it, and the extra is then stored as a null string.
        String cbid = params.get("cbid");
        Intent intent = new Intent(getActivity(), TopBookListActivity.class);
        intent.putExtra("cbid", cbid);
        getActivity().startActivity(intent);
    }

}
