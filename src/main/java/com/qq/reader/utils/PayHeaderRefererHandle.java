/*
 * Remembers the last non-payment URL a WebView handled. For URLs containing wx.tenpay.com it loads
 * the page itself, sending that remembered URL as the Referer header.
 */
package com.qq.reader.utils;

import android.text.TextUtils;

import com.qq.reader.component.logger.Logger;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayHeaderRefererHandle {
	private List<String> whitelist;
	private String referer;

	public PayHeaderRefererHandle(){
		whitelist = new ArrayList<String>();
		whitelist.add("wx.tenpay.com");
	}
	public boolean handleUrl(String url,WebView wv){
		boolean bret = false;
		// Returns true when this call loaded the URL itself. Otherwise the URL becomes the next
		// Referer, and false tells the caller to load it.
		if(url.toLowerCase().contains("wx.tenpay.com")) {
			Map<String,String> header = new HashMap<String,String>();
			if(referer != null)
				header.put("Referer", referer);
			Logger.i("HEADERREFERER", "handle yes = " + referer);
			wv.loadUrl(url, header);
			return true;
		} else {
			referer = url;
		}
		Logger.i("HEADERREFERER", "handle no = " + referer);
		return bret;
	}
	
	public void init(String referer){
		boolean isference = true;
		// An empty or null referer is stored as given, while one containing a whitelisted host
		// leaves the previous value in place.
		if(!TextUtils.isEmpty(referer)){
			for(String s:whitelist){
				if(referer.toLowerCase().contains(s)){
					isference = false;
					break;
				}
			}
		}
		if(isference)
			this.referer = referer;
		Logger.i("HEADERREFERER", "init = " + this.referer);
	}
}
