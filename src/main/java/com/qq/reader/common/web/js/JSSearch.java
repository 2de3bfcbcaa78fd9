/*
 * Turns the H5 search button into a native search jump on the hosting WebBrowser; other host
 * activities ignore the call.
 */
package com.qq.reader.common.web.js;

import android.app.Activity;

import com.qq.reader.activity.WebBrowser;
import com.qq.reader.component.offlinewebview.web.core.JsBridge;

import org.json.JSONException;
import org.json.JSONObject;

public class JSSearch extends JsBridge.JsHandler {
	private Activity activity;

	public JSSearch(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 搜索按钮事件的接口
	 */
	public void doSearch(String param) {
		if (activity instanceof WebBrowser) {
			try {
				// The param must be a JSON object with a string "keyword". Malformed JSON or a
				// missing keyword goes to the catch, which still opens search with an empty
				// keyword.
				JSONObject json = new JSONObject(param);
				String key = json.getString("keyword");

				((WebBrowser) activity).jumpSreach(key);
			} catch (JSONException e) {
				e.printStackTrace();
				((WebBrowser) activity).jumpSreach("");
			}
		}
	}

}
