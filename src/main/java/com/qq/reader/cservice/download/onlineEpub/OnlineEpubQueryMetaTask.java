/*
 * Requests a book's metadata location from the server and hands the result to a callback. The
 * constructor builds a URL with the book id as the bid parameter and installs a JSON listener. A
 * connection error or a JSON parse failure ends in onFailure. A parsed reply is wrapped in
 * MetaFileInfo and passed to onSuccess2. Each outcome is also reported through RDM.stat under the
 * event "event_epub_meta_info_request".
 */
package com.qq.reader.cservice.download.onlineEpub;

import com.qq.reader.appconfig.OldServerUrl;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询元数据
 */
public class OnlineEpubQueryMetaTask extends ReaderProtocolJSONTask {

    private String filePath;
    
    private OnQueryMetaCallback mQueryMetaCallback;
    
    public interface OnQueryMetaCallback {
        void onSuccess2(MetaFileInfo metaInfo);
        void onFailure();
    }

    public class MetaFileInfo {
        public MetaFileInfo(String url,String md5)
        {
        	
        }
    }
    public OnlineEpubQueryMetaTask(String bookId, String filePath, OnQueryMetaCallback callback) {
        super();
        mQueryMetaCallback = callback;
        this.filePath = filePath;
        setProtocolListener();
        
        mUrl = OldServerUrl.SERVER_URL + "getmetacosurl?bid=" + bookId;
    }
    /**
     * With no callback set, the outcome is dropped.
     */
    private void onError() {
        if (mQueryMetaCallback != null)
            mQueryMetaCallback.onFailure();
    }
    private void onSuccess(MetaFileInfo metaInfo) {
        if (mQueryMetaCallback != null)
            mQueryMetaCallback.onSuccess2(metaInfo);
    }
    /**
     * 协议回调监听 
     */
    private void setProtocolListener() {
        mListener = new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
                onError();
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String strJSON, long lKBPerSecond) {
                try {
                    JSONObject json = new JSONObject(strJSON);
                    // optString returns an empty string when "cosurl" or "MD5" is absent, so a
                    // reply missing these keys still reaches onSuccess2.
                    String url = json.optString("cosurl");
                    String md5 = json.optString("MD5");
                    onSuccess(new MetaFileInfo(url, md5));
                } catch (JSONException e) {
                    e.printStackTrace();
                    onError();
                }
            }
        };
    }

    @Override
    protected void reportFinallyErrorToRDM(boolean done, Exception e) {
        super.reportFinallyErrorToRDM(done, e);
        Map<String, String> params = new HashMap<String, String>();
        // The exception's text and message are joined with "||"; with no exception, an empty map
        // is sent.
        if (e != null) {
            params.put("Exception", e.toString() + "||" + e.getMessage());
        }
        RDM.stat("event_epub_meta_info_request", false, getTaskExecTime(), 0L, params, true, false, ReaderApplication.getApplicationImp());
    }

    @Override
    protected void reportSuccessToRDM(boolean done) {
        super.reportSuccessToRDM(done);
        // Success is reported with null params and a different RDM.stat overload from the failure
        // path.
        RDM.stat("event_epub_meta_info_request", true, getTaskExecTime(), 0L, null, ReaderApplication.getApplicationImp());
    }
}
