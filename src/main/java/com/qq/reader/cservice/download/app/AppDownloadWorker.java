/*
 * Download worker for app packages. getConnection opens an HTTP connection, through an HTTP proxy
 * when NetWorkUtil reports one. It sends a Range header to resume a partial download and reads the
 * total size from Content-Range or Content-Length. Redirects, WAP pages and ignored ranges are
 * handled by calling getConnection again on a new connection. On completion the temp file is
 * renamed to its final path, and the APK is installed only if that rename succeeds. The task is
 * then finished through the task manager. onPrepare does nothing and canStart always allows the
 * start.
 */
package com.qq.reader.cservice.download.app;

import android.content.Context;

import com.qq.reader.common.utils.NetWorkUtil;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.component.download.task.DownloadWorker;
import com.qq.reader.component.download.task.NetCommonTask;
import com.qq.reader.component.download.task.Task;
import com.qq.reader.component.download.task.TaskManager;
import com.qq.reader.component.download.task.state.TaskActionEnum;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppDownloadWorker extends DownloadWorker {
    public AppDownloadWorker(TaskManager tm, Task task, Object lock,
                             Context context) {
        super(tm, task, lock, context);
    }

    @Override
    protected void onPrepare() {

    }

    @Override
    protected boolean canStart() {
        return true;
    }

    @Override
    protected HttpURLConnection getConnection(URL url) throws IOException {
        HttpURLConnection connection = openConnection(url,context);
        if (connection == null) {
            String errorMsg = "Connection cannot be established to : " + url.toString();
            throw new java.io.IOException(errorMsg);
        }
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        // Only a resumed download sends Range. For example, 1024 bytes already downloaded sends
        // "bytes=1024-", asking for everything from byte 1024 on.
        if(downloadedSize >0) {
            connection.setRequestProperty("Range", "bytes=" + downloadedSize + "-");
        }
        // getResponseCode sends the request, so every request property has to be set before this
        // call.
        int responseCode = connection.getResponseCode();
        switch (responseCode) {
            case 200:
            case 206: {
                String mimetype = connection.getContentType();
                // A WAP markup response is not taken as the file. The connection is closed and the
                // same URL is requested again through a fresh getConnection call.
                if (mimetype != null
                        && (mimetype.indexOf("text/vnd.wap.wml") != -1 || mimetype
                        .indexOf("application/vnd.wap.wmlc") != -1)) {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    connection = getConnection(url);
                } else {
                    String sizeString = connection
                            .getHeaderField("Content-Range");
                    String contentLength;
                    if (sizeString != null) {
                        // Content-Range has the form "bytes start-end/total", and the text after
                        // the slash is the full size. For example, "bytes 1024-4095/4096" sets
                        // totalSize to 4096. The pos check skips a header with no slash or one
                        // that ends in the slash.
                        int pos = sizeString.indexOf('/');
                        if (-1 != pos && pos < sizeString.length() - 1) {
                            sizeString = sizeString.substring(pos + 1);
                            totalSize = Integer.parseInt(sizeString);
                        }

                    } else {
                        // Without Content-Range, the size comes from Content-Length.
                        contentLength = connection.getHeaderField("Content-Length");
                        if (contentLength != null) {
                            totalSize = Integer.parseInt(contentLength);
                        }
                    }

                    // the server ignored the Range request, so start over from the beginning
                    if (downloadedSize > 0 && connection.getHeaderField("Content-Range") == null) {
                        resetDownload();
                        if (connection != null) {
                            connection.disconnect();
                        }
                        connection = getConnection(url);
                    }
                }
            }
            break;

            case 302:
            case 301:
            {
                // Both 301 and 302 read Location and request it through getConnection. The new
                // address therefore gets the same proxy, timeouts, Range and status handling. A
                // missing Location ends in an IOException.
                String redirectUrl = connection
                        .getHeaderField("Location");
                if (connection != null) {
                    connection.disconnect();
                }
                if (redirectUrl != null)
                    connection = getConnection(new URL(redirectUrl));
                else {
                    throw new java.io.IOException("HTTP 302 not return url  ");
                }
            }
            break;

            // 406 resets the download and retries the same URL.
            case 406: {
                resetDownload();
                if (connection != null) {
                    connection.disconnect();
                }
                connection = getConnection(url);
                break;
            }

            default: {
                // Any other status resets the download, closes the connection and fails with the
                // code in the message, for example "HTTP Response Code: 404".
                resetDownload();
                if (connection != null) {
                    connection.disconnect();
                }
                throw new IOException("HTTP Response Code: " + responseCode);
            }
        }
        // After a retry or redirect, the connection returned is the one from the last nested
        // getConnection call.
        return connection;
    }
    public HttpURLConnection openConnection(URL url,Context context) throws IOException  {
        // A non-null proxy address is wrapped as an HTTP proxy. The cast to HttpURLConnection
        // requires an http or https URL.
        java.net.InetSocketAddress proxyInfo = NetWorkUtil.getProxyAddress(context);

        if (proxyInfo != null) {
            java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, proxyInfo);
            return (HttpURLConnection)url.openConnection(proxy);
        } else {
            return (HttpURLConnection)url.openConnection();
        }
    }

    @Override
    protected void onDownloadCompleted(NetCommonTask task){
        File fileTmp = new File(task.getTempFilePath());
        File fileReal = new File(task.getFilePath());
        // The installer is called only when the temp file was renamed to its final path. Finish is
        // performed on the task either way.
        if(fileTmp.renameTo(fileReal)){
            Utility.AppSystem.installApk(context,fileReal);
        }
        taskManager.performAction(task, TaskActionEnum.Finish);
    }
}
