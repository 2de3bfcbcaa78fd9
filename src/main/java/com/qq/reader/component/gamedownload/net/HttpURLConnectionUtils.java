/*
 * Performs a blocking HTTP GET and returns the response body as a string, or throws IOException.
 * requestWithHeaders opens the connection with 50-second connect and read timeouts, applies the
 * default and caller headers, reads the whole body into memory for a 200 response, and decodes it.
 * request is the same call with no extra headers, and NetworkTaskGet wraps it with a retry.
 */
package com.qq.reader.component.gamedownload.net;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class HttpURLConnectionUtils {

	/**
	 * 用HttpURLConnection发送get请求，请求失败时抛出IOException
	 *
	 * @throws IOException
	 */
	public static String requestWithHeaders(String url, Map<String,String> headers) throws IOException {
		boolean success = false;
		String result = "";
		ByteArrayOutputStream outBuffer = null;
		InputStream in = null;
		try {
			URL serverUrl = new URL(url);
			// 请求该URL对应的Connection
			HttpURLConnection request = (HttpURLConnection) serverUrl.openConnection();
			request.setConnectTimeout(50000);
			request.setReadTimeout(50000);
			request.setRequestProperty("Connection", "Keep-Alive");
			request.setRequestProperty("Charset", "UTF-8");

			// Caller headers are set after the two defaults, so a caller entry named Connection or
			// Charset replaces them. A null map adds nothing.
			if(headers!=null){
				for (String header : headers.keySet()) {
					request.setRequestProperty(header,headers.get(header));
				}
			}


			request.setDoInput(true);
			request.setUseCaches(false);
			request.connect();
			int responseCode = request.getResponseCode();
			// Any status other than 200, such as 204 or 404, leaves success false, and this code
			// text becomes the message of the IOException thrown at the end.
			if (responseCode != HttpURLConnection.HTTP_OK) {
				result = "请求失败 code:" + responseCode;
			} else {
				// 读取服务器返回的数据
				in = request.getInputStream();
				outBuffer = new ByteArrayOutputStream();
				int hasRead = 0;
				byte[] buffer = new byte[1024];
				while ((hasRead = in.read(buffer)) != -1) {
					outBuffer.write(buffer, 0, hasRead);
				}
				// The body is decoded with the caller's Charset header when it is non-empty, else
				// UTF-8. An unknown charset name raises an IOException, which the catch below
				// handles.
				String encode = "UTF-8";
				if(headers!=null){
					String tmp = headers.get("Charset");
					if(!TextUtils.isEmpty(tmp)){
						encode = tmp;
					}
				}
				result = outBuffer.toString(encode);
				success = true;
			}
		} catch (MalformedURLException e) {
			result = e.getMessage();
			e.printStackTrace();
		} catch (IOException e) {
			result = e.getMessage();
			e.printStackTrace();
		} finally {
			try {
				if (outBuffer != null) {
					outBuffer.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				result = e.getMessage();
				e.printStackTrace();
			}
		}
		// Failures recorded above end here as an IOException with the collected message, for
		// example 请求失败 code:404.
		if (success) {
			return result;
		} else {
			throw new IOException(result);
		}
	}

	public static String request(String url) throws IOException {
		return requestWithHeaders(url,null);
	}

}
