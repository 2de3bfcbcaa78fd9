/*
 * Sends list links to the post management list and authority links to the permission management
 * page, both matched case-sensitively. Each jump method reads bid and ctype from the query map,
 * which must be non-null, and passes them with a null last argument to JumpActivityUtil.
 */
package com.qq.reader.common.qurl.impl;

import android.app.Activity;

import com.qq.reader.common.qurl.URLServer;
import com.qq.reader.common.utils.JumpActivityUtil;

import java.util.List;
import java.util.Map;

/**
 * 书评区管理
 */
public class URLServerOfBookManager extends URLServer {

    /**
     * These names are static and non-final, so all instances share them, and reassigning one
     * changes the matching for every instance.
     */
    private static String listType = "list";
    private static String authorityType = "authority";

    public URLServerOfBookManager(Activity act, String host, String path) {
        super(act, host, path);
    }

    @Override
    public void initValidActions(List<String> args) {
        args.add(listType);
        args.add(authorityType);
    }

    @Override
    public boolean parserURL() throws Exception {
        String ptype = getPathType();
        if (listType.equals(ptype)) {
            jumpToList();
            return true;
        } else if (authorityType.equals(ptype)) {
            jumpToAuthority();
            return true;
        } else {
            return false;
        }
    }

    /**
     * 跳转到帖子管理列表
     */
    private void jumpToList() {
        Map<String, String> params = getParameterMap();
        String bid = params.get("bid");
        String ctype = params.get("ctype");
        JumpActivityUtil.goBookManagerList(getActivity(), bid, ctype, null);
    }

    /**
     * 跳转到权限管理
     */
    private void jumpToAuthority() {
        Map<String, String> params = getParameterMap();
        String bid = params.get("bid");
        String ctype = params.get("ctype");
        JumpActivityUtil.goBookManagerAuthority(getActivity(), bid, ctype, null);
    }
}
