/*
 * Requests ad configuration for a set of ad position ids. Each constructor builds the URL with
 * getUrl, which adds channel, webp support and the user preference record as query parameters,
 * then appends positionIds. The one-argument form uses the built-in id array and the two-argument
 * form takes the caller's comma-separated string. getBasicHeader adds screen resolution and
 * density headers.
 */
package com.xx.reader.bookshelf.task;

import com.qq.reader.common.config.CommonConstant;
import com.qq.reader.common.utils.ChannelUtil;
import com.xx.reader.appconfig.Config;
import com.xx.reader.appconfig.ServerUrl;
import com.xx.reader.base.BaseApplication;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

import java.util.HashMap;

public class GetAdvTask extends ReaderProtocolJSONTask{
	private String optionHeaders = null;
	public GetAdvTask(ReaderJSONNetTaskListener listener) {
		super(listener);
		mUrl = getUrl();
		// advIds is already filled here, because Java runs field initializers before the rest of
		// the constructor body.
		mUrl += "&positionIds="+getPositionIds();
	}
	
	private String[] advIds = new String[]{"204899","204904","204908","204910","204912","204931","204902","205042"};
	
	private String getPositionIds(){
		StringBuffer sb = new StringBuffer();
		// Joins the ids with commas and no trailing comma; a single id comes out alone and an
		// empty array as an empty string.
		for(int i = 0; i < advIds.length; i++){
			if(i != advIds.length-1){
				sb.append(advIds[i]);
				sb.append(",");
			}else{
				sb.append(advIds[i]);
			}
		}
		return sb.toString();
	}

	@Override
	public HashMap<String, String> getBasicHeader() {
		int width = CommonConstant.screenWidth;
		int height = CommonConstant.screenHeight ;
		// For example, a 1080 by 1920 screen sends resolution "1080*1920".
		String optionHeader = width+"*"+height;
		mHeaders.put("resolution", optionHeader);
		mHeaders.put("density", CommonConstant.screenDensity+"");
		return mHeaders;
	}
	
	@Override
	public String getUrl(){
		String path = ServerUrl.adConfigUrl;
		// webp is sent as 1 or 0 depending on supportsWebp; channel and preference are read from
		// the application instance on each call.
		String para = "?channel="+ChannelUtil.getChannel(BaseApplication.getInstance())+"&webp="+(Config.ImageWebp.supportsWebp()?1:0)+"&preference="+Config.UserConfig.getWebUserLikeRecord(BaseApplication.getInstance());
		String url = path + para;
		return url;
	}

	public GetAdvTask(ReaderJSONNetTaskListener listener, String positionIds) {
		super(listener);
		mUrl = getUrl();
		mUrl += "&positionIds="+positionIds;
	}

	@Override
	public String getRequestMethod() {
		return "POST";
	}

}
