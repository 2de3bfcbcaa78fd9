/*
 * Runs a search for the key parameter, whatever the action. Inside NativeBookStoreSearchActivity
 * it searches in place; elsewhere, type "audio" opens the audio search and anything else opens the
 * general search. It returns true whenever no exception is thrown.
 */
package com.qq.reader.common.qurl.impl;

import android.app.Activity;
import android.text.TextUtils;

import com.qq.reader.activity.NativeBookStoreSearchActivity;
import com.qq.reader.common.qurl.URLServer;
import com.qq.reader.common.utils.JumpActivityUtil;

import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

public class URLServerOfSearch extends URLServer
{
	public URLServerOfSearch(Activity context, String url, String title)
	{
		super(context, url, title);
	}

	@Override
	public boolean parserURL() throws Exception
	{
		Map<String,String> params=getParameterMap();
		String key=null;
		String type = null;
		if(params!=null){
			key = params.get("key");
			// The key is URL-decoded only if it comes back unchanged from a UTF-8 encode and
			// decode. For example, "a%20b" becomes "a b", while a key that fails the round trip is
			// kept as it is.
			String key2 = key == null ? null : new String(key.getBytes("utf-8"), "utf-8");
			if (key != null && key.equals(key2)) {
				key = URLDecoder.decode(key, "utf-8");
			}
			type = params.get("type");
		}
		Activity activity = getActivity();
		if(activity instanceof NativeBookStoreSearchActivity){//书店搜索框停留的搜索框
			((NativeBookStoreSearchActivity)activity).doSearch(key,null);
		}else{
			if (!TextUtils.isEmpty(type) && "audio".equals(type)) {
				JumpActivityUtil.goAudioSearch(getActivity(), key);
			} else {
				JumpActivityUtil.goSearch(getActivity(), key);
			}
		}
		return true;
	}

	@Override
	public void initValidActions(List<String> pageNameList)
	{

	}
	
	@Override
	public boolean isAnyActionAccepted() {
		return true;
	}
	
}
