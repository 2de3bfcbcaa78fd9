/*
 * Routes three info-stream actions: list and virtualrecommend are compared without regard to case,
 * and secondpage is compared exactly. Each branch builds its own arguments from the URL parameters
 * and jumps, and unmatched actions return false. The second page decodes title and customUrl and
 * passes the inherited extraParam field, which is cleared when the action parameter is
 * "customUrl".
 */
package com.qq.reader.common.qurl.impl;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.common.qurl.URLServer;
import com.qq.reader.common.stat.newstat.StatUtil;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.xx.reader.MainBridge;

import java.net.URLDecoder;
import java.util.List;

public class URLServerOfInfoStream extends URLServer
{
	private final String listPage = "list";
	private final String virtualRecommendPage = "virtualrecommend";
    private final String secondPage = "secondpage";
	
	public URLServerOfInfoStream(Activity context, String url, String title)
	{
		super(context, url, title);
	}

    /**
     * Copies the KEY_JUMP_PAGEPATH parameter into a bundle after StatUtil.formatPagePath reformats
     * it. The key is left out when there are no parameters or the formatted value is empty.
     */
    private void openVirtualRecommend() {
        Bundle bundle = new Bundle();
        String sourcePageStatParam = null;
        if (getParameterMap() != null) {
            sourcePageStatParam = getParameterMap().get("KEY_JUMP_PAGEPATH");
            sourcePageStatParam = StatUtil.formatPagePath(sourcePageStatParam);
        }

        if (!TextUtils.isEmpty(sourcePageStatParam))
        {
            bundle.putString("KEY_JUMP_PAGEPATH", sourcePageStatParam);
        }

        JumpActivityUtil.goVirtualRecommend(getActivity(), bundle, getJumpParameter());
	}

	
	@Override
	public void initValidActions(List<String> pageNameList)
	{
		pageNameList.add(listPage);
		pageNameList.add(virtualRecommendPage);
		pageNameList.add(secondPage);
	}

	@Override
	public boolean parserURL() throws Exception
	{
		String pageName = getServerAction();
		if (listPage.equalsIgnoreCase(pageName))
		{
			openList();
			return true;
		}
		else if(virtualRecommendPage.equalsIgnoreCase(pageName)){
			openVirtualRecommend();
			return true;
		}else if(secondPage.equals(pageName)) {
            openSecondPage();
            return true;
        }
        return false;
	}
	
	public void openList()
	{
		// The list always opens with the fixed arguments false, "100001" and 0.
		JumpActivityUtil.goInfoStream(getActivity(), getJumpParameter(), false, "100001", 0);
	}

    /**
     * 跳转信息流二级页
     */
    public void openSecondPage() {

        String title = getParameterMap().get("title"); // 标题
        String sceneId = getParameterMap().get("sceneId"); // 信息流请求场景ID
        String type = getParameterMap().get("action"); // 跳转类型
        String url = getParameterMap().get("customUrl"); // url

        // Both values are URL-decoded as UTF-8, so "a%20b" becomes "a b". If decoding throws,
        // anything already decoded is kept and the rest stays raw.
        try {
            if (!TextUtils.isEmpty(title)) {
                title =  URLDecoder.decode(title, "UTF-8");
            }

            if (!TextUtils.isEmpty(url)) {
                url =  URLDecoder.decode(url, "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With action=customUrl, the inherited extraParam field is set to empty before the jump
        // and stays empty for later uses of this instance.
        if (TextUtils.equals(type, "customUrl")) {
            extraParam = "";
        }
        MainBridge.jumpToSecondPage(getActivity(),title,true,true, url, extraParam, sceneId);
    }
}
