/*
 * Parses a deep link's query for source_name, source_id and source_type and reports them as an
 * event_wakeup stat. The first time a link carries a source name, it also saves the encoded link
 * in Config and uploads server logs. Returns whether a non-empty source name was present.
 */
package com.qq.reader.deeplink;

import android.text.TextUtils;

import com.qq.reader.appconfig.Config;
import com.qq.reader.common.stat.commstat.ServerLogUpLoader;
import com.qq.reader.common.utils.YWUrlUtil;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class DeepLinkURLParser {
    public static boolean handleDeepLink(String qurl) {
        boolean hasFromInfo = false;
        try {
            if (!TextUtils.isEmpty(qurl)) {
                String[] urls = qurl.split("\\?");
                //ServerUrl路径
                String serverUrl = urls[0];
                //参数部分
                String qurlArgs;
                if (urls.length > 1) {
                    // Everything after the first '?' is kept, so "a?b=1?c=2" gives args "b=1?c=2".
                    qurlArgs = qurl.substring(serverUrl.length() + 1);

                    Map<String, String> qurlArgsMap = YWUrlUtil.parseQueryParams(qurlArgs);
                    //解析后包含的参数
                    if (qurlArgsMap != null && qurlArgsMap.size() > 0) {
                        String source_name = qurlArgsMap.get("source_name");
                        String source_id = qurlArgsMap.get("source_id");
                        String source_type = qurlArgsMap.get("source_type");

                        HashMap<String, String> dataMap = new HashMap<>();
                        dataMap.put("source_name", source_name);
                        dataMap.put("source_id", source_id);
                        dataMap.put("source_type", source_type);
                        // Missing keys are put as null values. Only a non-empty source_name counts
                        // as source info.
                        hasFromInfo = !TextUtils.isEmpty(source_name);

                        RDM.stat("event_wakeup", dataMap, ReaderApplication.getApplicationImp());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The saved flag is set first, so once it reads as saved this block is skipped. Later
        // links with source info still return true.
        if (hasFromInfo && !Config.GuiYinConfig.isDeepLinkSaved()) {
            Config.GuiYinConfig.setDeepLinkSaved();
            // The single-argument URLEncoder.encode uses the platform default charset.
            Config.GuiYinConfig.saveDeepLinkUrl(URLEncoder.encode(qurl));

            new ServerLogUpLoader(ReaderApplication.getApplicationImp()).uploadLog(true);
        }
        return hasFromInfo;
    }
}
