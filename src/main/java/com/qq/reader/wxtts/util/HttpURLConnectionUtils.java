/*
 * Blocking HTTP GET and POST helpers that return the response body as a string. Each call rewrites
 * the address through ServerSetting and opens the connection through NetHttpMonitor. It then
 * applies 50-second connect and read timeouts and a default Charset header that headerParams may
 * override, and reads the whole body into memory. Only status 200 counts as success. Any other
 * status, or any I/O error, is rethrown as an IOException carrying a text message, so a caller
 * gets either the body or an exception.
 */
package com.qq.reader.wxtts.util;

import android.text.TextUtils;

import com.ixlefen.networking.http.ServerSetting;
import com.tencent.qmethod.pandoraex.monitor.NetHttpMonitor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class HttpURLConnectionUtils {

    public static String get(String strUrl, Map<String, String> headerParams) throws IOException {
        URL url = null;
        InputStream in = null;
        ByteArrayOutputStream baos = null;
        boolean isSuccess = false;
        String result;
        try {
            // the address is on the app's servers: the server setting may point it elsewhere
            url = new URL(ServerSetting.rewrite(strUrl));
            HttpURLConnection urlConnection = (HttpURLConnection) NetHttpMonitor.openConnection(url);
            //设置连接超时为50秒
            urlConnection.setConnectTimeout(50000);
            //设置请求保持连接
            urlConnection.setRequestProperty("Connection", "Keep-Alive");
            //设置UTF-8编码
            urlConnection.setRequestProperty("Charset", "UTF-8");
            //设置请求的参数
            if (headerParams != null) {
                // Caller headers are applied after the defaults, so a Charset entry here replaces
                // UTF-8 on the request and also, further down, for decoding the reply.
                for (String key : headerParams.keySet()) {
                    urlConnection.setRequestProperty(key, headerParams.get(key));
                }
            }
            //设置是否从httpUrlConnection读入，默认值为true
            urlConnection.setDoInput(true);
            //设置是否缓存
            urlConnection.setUseCaches(false);
            //设置读取超时为50秒
            urlConnection.setReadTimeout(50000);
            //连接服务器
            urlConnection.connect();
            //判断是否响应成功
            if (urlConnection.getResponseCode() == 200) {
                //获得服务端的输入流
                in = urlConnection.getInputStream();
                //读取反馈内容
                byte[] buff = new byte[1024];
                baos = new ByteArrayOutputStream();
                int length = 0;
                // read returns -1 at the end of the stream. Each chunk of up to 1024 bytes is
                // copied using its real length, so a short final read adds no stale bytes.
                while ((length = in.read(buff)) != -1) {
                    baos.write(buff, 0, length);
                }
                //提交成功
                String charSet = "UTF-8";
                // The reply is decoded with headerParams' Charset when it is present and
                // non-empty, and with UTF-8 otherwise. An unknown charset name throws
                // UnsupportedEncodingException, which is an IOException and so turns the call into
                // a failure.
                if (headerParams != null) {
                    String csName = headerParams.get("Charset");
                    if (!TextUtils.isEmpty(csName)) {
                        charSet = csName;
                    }
                }
                result = baos.toString(charSet);
                isSuccess = true;
            } else {
                // A 404 reply, for example, ends as an IOException whose message is 请求失败 code:404.
                result = "请求失败 code:" + urlConnection.getResponseCode();
            }
        } catch (MalformedURLException e) {
            // Only the exception's message is kept. It becomes the text of the IOException thrown
            // at the end.
            result = e.getMessage();
            e.printStackTrace();
        } catch (IOException e) {
            result = e.getMessage();
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                result = e.getMessage();
                e.printStackTrace();
            }
        }
        // isSuccess is set only after a 200 body has been fully read and decoded.
        if (!isSuccess) {
            throw new IOException(result);
        }
        return result;
    }

    /**
     * Follows the same flow as get, but uses the POST method and writes an optional request body
     * before reading the response.
     */
    public static String post(String strUrl, String body, Map<String, String> headerParams) throws IOException {
        URL url = null;
        InputStream in = null;
        ByteArrayOutputStream baos = null;
        boolean isSuccess = false;
        String result;
        try {
            // the address is on the app's servers: the server setting may point it elsewhere
            url = new URL(ServerSetting.rewrite(strUrl));
            HttpURLConnection urlConnection = (HttpURLConnection) NetHttpMonitor.openConnection(url);
            //设置请求类型为POST类型
            urlConnection.setRequestMethod("POST");
            //设置连接超时为50秒
            urlConnection.setConnectTimeout(50000);
            //设置请求保持连接
            urlConnection.setRequestProperty("Connection", "Keep-Alive");
            //设置UTF-8编码
            urlConnection.setRequestProperty("Charset", "UTF-8");
            //设置请求的参数
            if (headerParams != null) {
                for (String key : headerParams.keySet()) {
                    urlConnection.setRequestProperty(key, headerParams.get(key));
                }
            }
            //设置是否从httpUrlConnection读入，默认值为true
            urlConnection.setDoInput(true);
            //设置是否向httpUrlConnection输出
            urlConnection.setDoOutput(true);
            //设置是否缓存
            urlConnection.setUseCaches(false);
            //设置读取超时为50秒
            urlConnection.setReadTimeout(50000);
            //请求体和响应共用的编码，仅在有请求体时取自Charset头
            String charSet = "UTF-8";
            //得到请求的输出流对象
            if (!TextUtils.isEmpty(body)) {
                //设置编码
                if (headerParams != null) {
                    String csName = headerParams.get("Charset");
                    if (!TextUtils.isEmpty(csName)) {
                        charSet = csName;
                    }
                }
                // The body is encoded with the chosen charset and flushed. getOutputStream already
                // opens the connection, so the later connect call has no further effect. A null or
                // empty body skips this block and nothing is written.
                OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream(), charSet);
                writer.write(body);
                writer.flush();
            }
            //连接服务器
            urlConnection.connect();
            //判断是否响应成功
            if (urlConnection.getResponseCode() == 200) {
                //获得服务端的输入流
                in = urlConnection.getInputStream();
                baos = new ByteArrayOutputStream();
                //读取反馈内容
                byte[] buff = new byte[1024];
                int length = 0;
                while ((length = in.read(buff)) != -1) {
                    baos.write(buff, 0, length);
                }
                //提交成功
                result = baos.toString(charSet);
                isSuccess = true;
            } else {
                result = "请求失败 code:" + urlConnection.getResponseCode();
            }
        } catch (IOException e) {
            result = e.getMessage();
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                result = e.getMessage();
                e.printStackTrace();
            }
        }
        // Non-200 statuses and caught I/O errors both reach the caller here as the same
        // IOException type.
        if (!isSuccess) {
            throw new IOException(result);
        }
        return result;
    }
}
