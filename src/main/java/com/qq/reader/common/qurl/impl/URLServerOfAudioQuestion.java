/*
 * Handles audio question links whose path type is "detail" or "list", compared ignoring case, and
 * sends each to its jump method. Both jump methods read the query parameter map and return
 * silently when it is null. They log failures instead of throwing, so parserURL still returns true
 * for a recognised type even if no page opened.
 */
package com.qq.reader.common.qurl.impl;

import android.app.Activity;

import com.qq.reader.common.qurl.URLServer;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.component.logger.Logger;

import java.util.List;
import java.util.Map;

public class URLServerOfAudioQuestion extends URLServer {

	private final String detailType = "detail";

	private final String listType = "list";

	public URLServerOfAudioQuestion(Activity act, String host, String path) {
		super(act, host, path);
	}

	@Override
	public void initValidActions(List<String> args) {
		args.add(detailType);
		args.add(listType);
	}

	@Override
	public boolean parserURL() throws Exception {
		String ptype = getPathType();
		if (detailType.equalsIgnoreCase(ptype)) {
			jumpToDetail();
			return true;
		} else if (listType.equalsIgnoreCase(ptype)) {
			jumpToList();
			return true;
		} else {
			return false;
		}
	}

	public void jumpToDetail() {
		Map<String, String> params = getParameterMap();
		if (params == null) {
			return;
		}
		try {
			String qid = params.get("qid");
			// index, next and locate each fall back to a default (2, 20 and 0) when missing or
			// non-numeric, because Integer.valueOf throws on null or bad text and the inner catch
			// swallows it.
			int questionIndex = 2;
			try {
				questionIndex = Integer.valueOf(params.get("index"));
			} catch (Exception e) {
				// 缺省值 2
			}
			int next = 20;
			try {
				next = Integer.valueOf(params.get("next"));
			} catch (Exception e) {
				// 缺省值 20
			}
			int answerIndex = 0;
			try {
				answerIndex = Integer.valueOf(params.get("locate"));
			} catch (Exception e) {
				// 缺省值 0
			}

			JumpActivityUtil.goAudioQuestionDetail(getActivity(), qid, false, questionIndex, next);

		} catch (Exception e) {
			Logger.e("error", e.getMessage());
		}
	}

	public void jumpToList() {
		Map<String, String> params = getParameterMap();
		if (params == null) {
			return;
		}
		try {
			String aid = params.get("aid");
			String bookName = params.get("aname");
			// aid must parse as a long. A missing or non-numeric aid makes Long.valueOf throw; the
			// catch only logs it, so no list opens.
			JumpActivityUtil.goAudioQuestionList(getActivity(), Long.valueOf(aid), bookName, 0L);
		} catch (Exception e) {
			Logger.e("error", e.getMessage());
		}
	}
}
