package com.qq.reader.androidvideocache;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The video cache: each video's bytes are kept in one file of the cache directory, named after
 * the MD5 of its URL (with the URL's extension). A fully cached video plays from its file; any
 * other is played from its own URL.
 */
public class HttpProxyCacheServer {

    private final File cacheRoot;

    private HttpProxyCacheServer(File cacheRoot) {
        this.cacheRoot = cacheRoot;
    }

    /** Whether the video at this URL is fully in the cache. */
    public boolean isCached(String url) {
        return url != null && getCacheFile(url).exists();
    }

    /** The URL to play: the cached file's URI when the video is cached, else the URL itself. */
    public String getProxyUrl(String url) {
        if (isCached(url)) {
            return Uri.fromFile(getCacheFile(url)).toString();
        }
        return url;
    }

    /** Same as {@link #getProxyUrl(String)}. */
    public String i(String url) {
        return getProxyUrl(url);
    }

    /** Same as {@link #isCached(String)}. */
    public boolean l(String url) {
        return isCached(url);
    }

    private File getCacheFile(String url) {
        return new File(cacheRoot, generateName(url));
    }

    private static String generateName(String url) {
        String extension = "";
        int dot = url.lastIndexOf('.');
        int slash = url.lastIndexOf('/');
        if (dot != -1 && dot > slash && dot + 2 + 4 > url.length()) {
            extension = url.substring(dot + 1);
        }
        String name = md5(url);
        return extension.isEmpty() ? name : name + "." + extension;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class Builder {
        private final File cacheRoot;

        public Builder(Context context) {
            File base = context.getExternalCacheDir();
            if (base == null) {
                base = context.getCacheDir();
            }
            cacheRoot = new File(base, "video-cache");
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(cacheRoot);
        }
    }
}
