/*
 * Sends an account-info link straight to the account info screen. parserURL ignores the path type
 * and query values, passes only the activity and the jump parameter to
 * JumpActivityUtil.goAccountInfo, and then returns true.
 */
package com.qq.reader.common.qurl.impl;

import android.app.Activity;

import com.qq.reader.common.qurl.URLServer;
import com.qq.reader.common.utils.JumpActivityUtil;

import java.util.List;

public class URLServerOfAccInfo extends URLServer {

	public URLServerOfAccInfo(Activity act, String host, String path) {
		super(act, host, path);
	}

	@Override
	public boolean isEmptyPathAllowed() {
		return true;
	}

	@Override
	public void initValidActions(List<String> args) {
	}

	@Override
	public boolean parserURL() throws Exception {
		jumpToAccInfo();
		return true;
	}

	public void jumpToAccInfo() {
		JumpActivityUtil.goAccountInfo(getActivity(), getJumpParameter());
	}

}
