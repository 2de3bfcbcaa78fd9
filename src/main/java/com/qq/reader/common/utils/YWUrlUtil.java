package com.qq.reader.common.utils;

import android.net.Uri;

import com.qq.reader.common.qurl.URLServer;

import java.util.Map;

/**
 * Builds addresses with query parameters (values url-encoded) and splits query strings.
 */
public class YWUrlUtil {

    public static class Builder {
        private final StringBuilder sb;

        Builder(String url) {
            sb = new StringBuilder(url == null ? "" : url);
        }

        /** Appends key=value with the right separator; a null value is left out. */
        public Builder addParam(String key, String value) {
            if (key == null || value == null) {
                return this;
            }
            int q = sb.indexOf("?");
            if (q < 0) {
                sb.append('?');
            } else if (q != sb.length() - 1 && sb.charAt(sb.length() - 1) != '&') {
                sb.append('&');
            }
            sb.append(Uri.encode(key)).append('=').append(Uri.encode(value));
            return this;
        }

        public Builder appendParam(String key, String value) {
            return addParam(key, value);
        }

        @Override
        public String toString() {
            return sb.toString();
        }
    }

    public static Builder from(String url) {
        return new Builder(url);
    }

    public static Builder getBuilder(String url) {
        return new Builder(url);
    }

    public static Builder builderWith(String url) {
        return new Builder(url);
    }

    /** key to value of "a=1&b=2" (values as they stand). */
    public static Map<String, String> parseQueryString(String query) {
        return URLServer.parseQuery(query);
    }

    public static Map<String, String> parseQueryParams(String query) {
        return URLServer.parseQuery(query);
    }
}
