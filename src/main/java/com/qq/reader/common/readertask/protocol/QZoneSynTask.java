/*
 * Builds a login request to the reader server from the configured sid and a caller-supplied usid.
 * The constructor fixes the whole URL when the task is created. Only the part of the URL before
 * the usid is ever written to the debug log.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.Config;
import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.monitor.Log;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

/*
 * 登录到阅读器的服务器
 * */

public class QZoneSynTask extends ReaderProtocolJSONTask
{
    public QZoneSynTask(ReaderJSONNetTaskListener readerJSONNetTaskListener,String usid)
    {
        super(readerJSONNetTaskListener);
        // The sid is read from config once, when the task is built, so a sid that changes later is
        // not reflected in this task's URL.
        long sid = Config.SysConfig.getSid(); 
        // usid is appended last and exactly as given, which is what lets the log line cut the URL
        // at its last "&usid=".
        mUrl = OldServerUrl.LOGIN_BASE_URL + "/login?client=1&version=xxreader_2.3.15.888_android&sid=" + sid
                + "&usid=" + usid;
        // usid 是登录凭据，不写入日志
        Log.d("QZoneSynTask", " mUrl : " + mUrl.substring(0, mUrl.lastIndexOf("&usid=")));
    }
}
