/*
 * Receives questionnaire results from the H5 page and stores them in the user configuration: one
 * call saves a numeric selection, the other marks the questionnaire as submitted.
 */
package com.qq.reader.common.web.js;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.qq.reader.appconfig.Config;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.component.offlinewebview.web.core.JsBridge;

/**
 * Question js 逻辑解析类,用于处理H5发起的请求
 */
public class JSQuestion extends JsBridge.JsHandler {

	private Handler handler;

	private Activity activity;

	public JSQuestion(Activity activity, Handler handler) {
		this.handler = handler;
		this.activity = activity;
	}

	public void setGselect(String gselect) {
		if (TextUtils.isEmpty(gselect))
			return;
		// Only 1, 2 and 3 are saved and anything else is ignored but still logged; a non-numeric
		// string makes parseInt throw NumberFormatException.
		int g = Integer.parseInt(gselect);
		if (g == 1) {
			Config.UserConfig.setGselect(activity, 1);
		} else if (g == 2) {
			Config.UserConfig.setGselect(activity, 2);
		} else if (g == 3) {
			Config.UserConfig.setGselect(activity, 3);
		}
		Logger.d("JSQuestion", "setGselect=" + gselect);
	}

	/**
	 * 问卷调查提交完成后，将结果提交到Ｎativity
	 */
	public void setQuestionResult(String result) {

		// Only the submitted flag is stored; the result text is just logged.
		Config.UserConfig.setQuestionResultSubmitted(true);

		Logger.d("JSQuestion", "setQuestionResult=" + result);
	}
}
