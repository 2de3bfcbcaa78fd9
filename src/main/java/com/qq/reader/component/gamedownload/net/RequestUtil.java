/*
 * Builds signed request parameters. sign turns a sorted parameter map plus a secret into an
 * uppercase MD5 hex signature, and buildQueryString renders the same map as key=value pairs. Both
 * use join to concatenate the pairs. The SortedMap's iteration order sets the order of the pairs,
 * and DLoadRDMWrapper signs and renders the same TreeMap.
 */
package com.qq.reader.component.gamedownload.net;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

public class RequestUtil {

    /**
     * 参数签名：拼接非空参数与key后取MD5并转大写
     *
     * @param parameters 已经排序的参数
     * @param signKey    签名私钥
     */
    public static String sign(SortedMap<String, String> parameters, String signKey) {
        if (signKey == null || "".equals(signKey)) {
            throw new RuntimeException("签名key不能为空");
        }
        StringBuilder sb = new StringBuilder();
        Iterator<Map.Entry<String, String>> it = parameters.entrySet().iterator();
        List<String> queryParams = new ArrayList<>();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            String k = String.valueOf(entry.getKey());
            String v = String.valueOf(entry.getValue());
            // String.valueOf turns a null value into the text null, so the separate null check is
            // what drops it. Empty values and the reserved names sign and key are also left out.
            if (!"".equals(v) && entry.getValue() != null
                    && !"sign".equals(k) && !"key".equals(k)) {
                queryParams.add(k + "=" + v);
            }
        }
        // The secret is appended last, as key=signKey, after the sorted pairs.
        sb.append("key").append("=").append(signKey);
        queryParams.add(sb.toString());
        // Example: {a=1, b=, c=3} with key K joins to a=1&c=3&key=K, and the MD5 hex of that
        // string is uppercased.
        String stringA = join(queryParams.iterator(), "&");
        return md5(stringA).toUpperCase();
    }


    /**
     * 拼接请求参数
     *
     * @param parameters 参数体
     */
    public static String buildQueryString(SortedMap<String, String> parameters) {
        List<String> queryParams = new ArrayList<>();
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            // Every entry is included as is, without URL encoding, and a null value appears as the
            // text null.
            queryParams.add(entry.getKey() + "=" + entry.getValue());
        }
        return join(queryParams.iterator(), "&");
    }


    /**
     * 用分隔符连接各元素，分隔符按单个字符去除末尾多余的一个
     */
    public static String join(Iterator<String> iterator, String separator) {

        StringBuilder buf = new StringBuilder();
        while (iterator.hasNext()) {
            buf.append(iterator.next());
            buf.append(separator);
        }
        //去掉最后一个分隔符
        if (buf.length() > 0) {
            // Only one character is removed, so a=1&b=2& becomes a=1&b=2. An empty iterator
            // returns an empty string.
            buf.deleteCharAt(buf.length() - 1);
        }
        return buf.toString();
    }

    public static String md5(String text) {
        if (TextUtils.isEmpty(text))
            return "";
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            byte[] md5 = instance.digest(text.getBytes());// 16位
            String strs = "";
            for (byte b : md5) {// 转成32位
                // Example: byte -1 becomes 255, hex ff, while byte 10 gives a and is padded to 0a,
                // so the result is 32 lowercase hex digits.
                int temp = b & 0xFF;// & 运算，保留最底的八位，其余置零，避免产生负数
                String hexstr = Integer.toHexString(temp);// 转成16进制
                if (hexstr.length() == 1) {// 若产生的16进制为一位，则在前面补“0”
                    strs = strs + "0" + hexstr;
                } else {
                    strs = strs + hexstr;
                }
            }
            return strs;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

}
