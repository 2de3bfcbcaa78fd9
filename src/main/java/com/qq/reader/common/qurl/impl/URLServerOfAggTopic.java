/*
 * Opens an aggregated topic detail page for links whose path type is exactly "detail". parserURL
 * reads the tid and fromorigin query values and passes them, with the jump parameter, to
 * JumpActivityUtil.goAggTopicDetail.
 */
package com.qq.reader.common.qurl.impl;

import android.app.Activity;
import android.text.TextUtils;

import com.qq.reader.common.qurl.URLServer;
import com.qq.reader.common.utils.JumpActivityUtil;

import java.util.List;
import java.util.Map;

public class URLServerOfAggTopic extends URLServer {

	public URLServerOfAggTopic(Activity act, String host, String path) {
		super(act, host, path);

	}

	@Override
	public void initValidActions(List<String> args) {
		args.add("detail");
	}

	@Override
	public boolean parserURL() throws Exception {

		String ptype = getPathType();
		Map<String, String> urlParams = getParameterMap();
		if ("detail".equals(ptype)) {
			if (urlParams != null) {
				String tid = urlParams.get("tid");

				String mFromorigin = urlParams.get("fromorigin");
				// fromorigin defaults to 0 when it is missing, empty or not an integer. For
				// example, "3" gives 3, while "abc" prints the stack trace and keeps 0.
				int fromOrigin = 0;
				if (!TextUtils.isEmpty(mFromorigin)) {
					try {
						fromOrigin = Integer.parseInt(mFromorigin);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				JumpActivityUtil.goAggTopicDetail(getActivity(), null, tid, fromOrigin, getJumpParameter());
			}

			// Returns true for "detail" even when the parameter map is null and no jump is made.
			return true;
		}
		return false;
	}

}
