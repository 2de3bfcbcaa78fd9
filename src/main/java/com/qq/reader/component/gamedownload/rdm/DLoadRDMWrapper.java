/*
 * Sends each reported Action to a remote report endpoint as a signed GET request, then passes it
 * on to an optional delegate. report builds the URL from the action and the IRdmUserInfo, so
 * setUserInfo must be called first. It queues a NetworkTaskGet on TaskHandler, whose callback only
 * logs the outcome, and calls the delegate without waiting for the request.
 */
package com.qq.reader.component.gamedownload.rdm;

import com.qq.reader.component.download.readertask.TaskHandler;
import com.qq.reader.component.download.sdk.QRDownloadPluginManager;
import com.qq.reader.component.gamedownload.cservice.QRDownloadBusinessPlugin4Game;
import com.qq.reader.component.gamedownload.net.IReqCallback;
import com.qq.reader.component.gamedownload.net.NetworkTaskGet;
import com.qq.reader.component.gamedownload.net.RequestUtil;

import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 将操作上报到服务端，并转发给设置的委托对象
 */

public class DLoadRDMWrapper implements DLoadRDM{

    private DLoadRDM delegate;

    private IRdmUserInfo userInfo;

    public void setDelegate(DLoadRDM delegate) {
        this.delegate = delegate;
    }


    public void setUserInfo(IRdmUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public void report(final Action action) {
        String url = buildUrl(action);
        QRDownloadPluginManager.getLog().error("DLoadRDMWrapper",action.toString() + " \n url = " + url);
        NetworkTaskGet get = new NetworkTaskGet(url);
        get.setCallback(new IReqCallback() {
            @Override
            public void onSuccess(String data) {
                QRDownloadPluginManager.getLog().error("DLoadRDMWrapper","upload success data = " + data);
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                QRDownloadPluginManager.getLog().error("DLoadRDMWrapper","upload fail data = " + e.getMessage());
            }
        });

        TaskHandler.getInstance().addTask(get);

        if (delegate != null) {
            delegate.report(action);
        }

    }

    private String buildUrl(Action action) {

        String url;

        // The host is chosen by the plugin's isMeteredAllowed flag: true picks the dev host, false
        // the other one.
        if(QRDownloadBusinessPlugin4Game.getInstance().isMeteredAllowed()){
            url = "https://dev.game-report.example/InnerApp/report?";
        }else {
            url = "https://game-report.example/InnerApp/report?";
        }

        // 按参数名排序后签名
        SortedMap<String,String> map = new TreeMap<>();
        // TreeMap orders keys with String.compareTo, so uppercase OAID sorts first: OAID,
        // deviceId, packageName, platformId, qimei, status, time, ywGuid.
        map.put("qimei",userInfo.getQimei());
        map.put("OAID",userInfo.getOaid());
        map.put("deviceId",userInfo.getDeviceId());
        map.put("ywGuid",userInfo.getYwGuid());
        map.put("platformId",userInfo.getPlatformId());
        map.put("packageName",action.getPackageName());
        map.put("status",String.valueOf(action.getType()));
        // Seconds, not milliseconds: 12345678 ms becomes 12345.
        map.put("time",String.valueOf(System.currentTimeMillis()/1000));


        // The signature skips empty or null values, while the query string includes every entry.
        // The key itself never appears in the URL, and sign is appended last.
        String sign = RequestUtil.sign(map, "YOUR_SIGN_KEY");

        String query = RequestUtil.buildQueryString(map);
        query = query + "&sign=" + sign;

        return url + query;
    }


}
