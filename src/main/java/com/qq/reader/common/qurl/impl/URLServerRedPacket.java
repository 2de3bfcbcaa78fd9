/*
 * Prefixes the decoded relative url with the red packet host and opens the result in the web
 * screen. Any action other than "detail", or a missing url, returns false.
 */
package com.qq.reader.common.qurl.impl;

import android.app.Activity;
import android.text.TextUtils;

import com.qq.reader.common.qurl.URLServer;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.module.redpacket.utils.RedPacketConstant;

import java.net.URLDecoder;
import java.util.List;

/**
 * "redpacket/detail?url=RELATIVE": the H5 detail page of a red packet; the relative address is
 * appended to the red packet pages' host (RedPacketConstant.DETAIL_URL_PREFIX).
 */
public class URLServerRedPacket extends URLServer {

    private final String detailType = "detail";

    public URLServerRedPacket(Activity activity, String serverAction, String query) {
        super(activity, serverAction, query);
    }

    @Override
    public void initValidActions(List<String> actions) {
        actions.add(detailType);
    }

    @Override
    public boolean parserURL() throws Exception {
        if (!detailType.equalsIgnoreCase(getServerAction())) {
            return false;
        }
        String url = getParameterMap().get("url");
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Only the relative part is decoded, before the prefix is joined to it; a malformed escape
        // in that part throws out of parserURL.
        return JumpActivityUtil.openWebPage(getActivity(),
                RedPacketConstant.DETAIL_URL_PREFIX + URLDecoder.decode(url, "utf-8"), getJumpParameter());
    }
}
