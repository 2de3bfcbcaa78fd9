/*
 * Builds a POST request that asks the server to delete book comment images, given their URLs. The
 * constructor turns each URL into a server-side file path, joins the paths with commas, and sends
 * them as the JSON field "fileName" to the delete endpoint. The listener it installs only logs the
 * connection error or the raw response, so callers get no result back from this task.
 */
package com.qq.reader.module.sns.bookcomment.imgs.upload;

import android.net.Uri;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.component.logger.Logger;
import com.ixlefen.baseutil.YWNetUtil;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ****************************************************************************
 * File Description
 * 删除书评图片任务
 * ****************************************************************************
 */

public class DeleteTxCommentImageTask extends ReaderProtocolJSONTask {

    public DeleteTxCommentImageTask(List<String> urlList) {
        super();

        this.setFailedType(1, 1);

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < urlList.size(); i++) {
            String url = urlList.get(i);
            if (YWNetUtil.isValidUrl(url)) {
                try {
                    Uri pUri = Uri.parse(url);
                    String scheme = pUri.getScheme();
                    String domain = pUri.getHost();
                    sb.append(url.replace(scheme + "://","").replace(domain + "/",""));
                    sb.append(",");
                }catch (Exception e){
                    e.printStackTrace();
                }
            } else {
                sb.append(url);
                sb.append(",");
            }
        }
        // 去掉末尾多余的逗号
        if (sb.length() > 0 && sb.lastIndexOf(",") == sb.length() - 1)
            sb.deleteCharAt(sb.lastIndexOf(","));

        mUrl = OldServerUrl.BookCommentSquareUrl.DELETE_COMMENT_IMAGE;
        JSONObject jsonObject = new JSONObject();
        try {
            // All names go in one comma-separated string rather than a JSON array.
            jsonObject.put("fileName", sb.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mRequest = jsonObject.toString();
        Logger.i("DELETE", "murl = " + mUrl);
        // Both callbacks only write to the log. Success and failure are not reported to any
        // caller.
        mListener = new ReaderJSONNetTaskListener() {

            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception exception) {

                Logger.i("DELETE", "RESULT = " + exception.toString());
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String response, long length) {

                Logger.i("DELETE", "RESULT = " + response);
            }
        };
    }

    /**
     * 当请求方式为POST 时需要重新该方法
     */
    @Override
    public String getRequestMethod() {
        return "POST";
    }
}
