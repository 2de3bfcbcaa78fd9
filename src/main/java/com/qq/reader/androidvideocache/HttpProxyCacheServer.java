/*
 * Serves videos to a player through a loopback HTTP proxy that also saves what it streams into a
 * cache directory. getProxyUrl returns a file URI for a finished file; otherwise it starts the
 * proxy on first use and returns a proxy URL with the source URL encoded into its path. The accept
 * thread hands each connection to a pooled thread running serve. serve decodes the source URL and,
 * holding a per-URL lock, either replays the finished file or calls streamThroughCache, which
 * fetches from the source and resumes a partial file with a Range request. A partial file is
 * renamed to the cache name once its length matches the source's, and the length and mime type go
 * to the source info storage.
 */
package com.qq.reader.androidvideocache;

import android.content.Context;
import android.net.Uri;

import com.qq.reader.androidvideocache.sourcestorage.SourceInfoStorage;
import com.qq.reader.androidvideocache.sourcestorage.SourceInfoStorageFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The video cache: a local HTTP proxy on this machine's loopback address. A video that is not yet
 * cached is played through the proxy, which streams it from its URL to the player and into a
 * partial file of the cache directory (named after the MD5 of the URL, with its extension); a
 * later request goes on from the partial file's end. Once all its bytes are in, the file is the
 * cached video, which plays from its file; the source's length and mime type are kept in the
 * source info storage.
 */
public class HttpProxyCacheServer {

    /**
     * The proxy binds to loopback, so it accepts connections from this device only.
     */
    private static final String PROXY_HOST = "127.0.0.1";
    /**
     * Marks a file still being filled; a finished file drops the suffix, so an existing file under
     * the cache name is a complete one.
     */
    private static final String PARTIAL_SUFFIX = ".download";

    private final File cacheRoot;
    private final SourceInfoStorage sourceInfoStorage;
    private final ExecutorService requests = Executors.newCachedThreadPool();
    /**
     * One lock object per source URL; serve synchronises on it, so two requests for the same URL
     * run one after the other and never write the same partial file at once.
     */
    private final ConcurrentHashMap<String, Object> urlLocks = new ConcurrentHashMap<>();
    /**
     * Created lazily by ensureStarted and then read by the accept thread.
     */
    private ServerSocket serverSocket;

    private HttpProxyCacheServer(File cacheRoot, SourceInfoStorage sourceInfoStorage) {
        this.cacheRoot = cacheRoot;
        this.sourceInfoStorage = sourceInfoStorage;
    }

    /** Whether the video at this URL is fully in the cache. */
    public boolean isCached(String url) {
        return url != null && getCacheFile(url).exists();
    }

    /** The URL to play: the cached file's URI when the video is cached, else the proxy's URL for it. */
    public String getProxyUrl(String url) {
        if (isCached(url)) {
            return Uri.fromFile(getCacheFile(url)).toString();
        }
        // A port of -1 means the socket could not be opened; the player then gets the source URL
        // and plays it without caching.
        int port = ensureStarted();
        if (port < 0) {
            return url;
        }
        try {
            return "http://" + PROXY_HOST + ":" + port + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            return url;
        }
    }

    /** Same as {@link #getProxyUrl(String)}. */
    public String i(String url) {
        return getProxyUrl(url);
    }

    /** Same as {@link #isCached(String)}. */
    public boolean l(String url) {
        return isCached(url);
    }

    private synchronized int ensureStarted() {
        if (serverSocket == null) {
            try {
                // Port 0 lets the system pick a free port, with a backlog of 8 pending
                // connections; the chosen port is read back below.
                serverSocket = new ServerSocket(0, 8, InetAddress.getByName(PROXY_HOST));
            } catch (IOException e) {
                return -1;
            }
            Thread acceptThread = new Thread(this::acceptRequests, "video-cache-proxy");
            // A daemon thread, so the accept loop does not keep the process alive.
            acceptThread.setDaemon(true);
            acceptThread.start();
        }
        return serverSocket.getLocalPort();
    }

    private void acceptRequests() {
        while (true) {
            try {
                Socket socket = serverSocket.accept();
                requests.execute(() -> serve(socket));
            } catch (IOException e) {
                // accept throws once the server socket is closed or broken; the loop then ends and
                // no further connections are taken.
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket client = socket) {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
            String requestLine = reader.readLine();
            // A request line looks like "GET /<encoded url> HTTP/1.1"; a line without a second
            // token is dropped.
            if (requestLine == null || requestLine.split(" ").length < 2) {
                return;
            }
            // substring(1) removes the path's leading slash before the path is decoded back to the
            // source URL.
            String url = URLDecoder.decode(requestLine.split(" ")[1].substring(1), "UTF-8");
            // Reads up to the blank line that ends the headers, so the whole request is consumed
            // before the reply is written.
            for (String header = reader.readLine(); header != null && !header.isEmpty(); header = reader.readLine()) {
                // the request's headers are not used
            }
            OutputStream out = client.getOutputStream();
            Object lock = urlLocks.computeIfAbsent(url, key -> new Object());
            // A second request for the same URL waits here until the first finishes, then finds
            // either the finished file or the partial one to resume.
            synchronized (lock) {
                File cacheFile = getCacheFile(url);
                if (cacheFile.exists()) {
                    SourceInfo info = sourceInfoStorage.get(url);
                    writeHeaders(out, cacheFile.length(), info != null ? info.mime : null);
                    copyFile(cacheFile, out);
                } else {
                    streamThroughCache(url, cacheFile, out);
                }
            }
        } catch (IOException e) {
            // the player closed the connection, or the source failed: the partial file stays
        }
    }

    private void streamThroughCache(String url, File cacheFile, OutputStream out) throws IOException {
        cacheRoot.mkdirs();
        File partial = new File(cacheRoot, cacheFile.getName() + PARTIAL_SUFFIX);
        // The length is 0 when no partial file exists, so the first request asks the source for
        // the whole video.
        long cachedLength = partial.length();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (cachedLength > 0) {
            connection.setRequestProperty("Range", "bytes=" + cachedLength + "-");
        }
        try {
            // getResponseCode sends the request. Only 206 means the server honoured the Range;
            // with any other code the body starts at byte 0, so the partial file is rewritten from
            // the start.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                cachedLength = 0;
            }
            long remaining = connection.getContentLengthLong();
            // Example: 1000 cached bytes and a 206 reply with 4000 remaining give 5000. An unknown
            // length stays -1, so no Content-Length header is sent.
            long total = remaining < 0 ? -1 : cachedLength + remaining;
            String mime = connection.getContentType();
            sourceInfoStorage.put(url, new SourceInfo(url, total, mime));
            writeHeaders(out, total, mime);
            if (cachedLength > 0) {
                // The player first receives the cached prefix, then the source's bytes continue
                // it.
                copyFile(partial, out);
            }
            long written = cachedLength;
            try (InputStream source = connection.getInputStream();
                 FileOutputStream partialOut = new FileOutputStream(partial, cachedLength > 0)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = source.read(buffer)) != -1) {
                    // Each chunk goes to the file before the player. If writing to a closed player
                    // connection throws, the bytes already read are kept, and a later request
                    // resumes after them.
                    partialOut.write(buffer, 0, read);
                    written += read;
                    out.write(buffer, 0, read);
                }
            }
            // With an unknown length, any end of stream counts as complete; otherwise a short
            // stream leaves the partial file to be resumed later.
            if (total < 0 || written == total) {
                partial.renameTo(cacheFile);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static void writeHeaders(OutputStream out, long length, String mime) throws IOException {
        // The status is always 200, even after a resume, because the body sent is the whole video
        // from byte 0.
        StringBuilder headers = new StringBuilder("HTTP/1.1 200 OK\r\n");
        if (mime != null) {
            headers.append("Content-Type: ").append(mime).append("\r\n");
        }
        // A negative (unknown) length leaves the Content-Length header out.
        if (length >= 0) {
            headers.append("Content-Length: ").append(length).append("\r\n");
        }
        headers.append("\r\n");
        out.write(headers.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void copyFile(File file, OutputStream out) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    private File getCacheFile(String url) {
        return new File(cacheRoot, generateName(url));
    }

    private static String generateName(String url) {
        String extension = "";
        int dot = url.lastIndexOf('.');
        int slash = url.lastIndexOf('/');
        // Takes an extension of at most four characters after a dot in the last path segment:
        // ".../clip.mp4" gives "mp4", while ".../clip.mpeg4" and ".../v.mp4?x=1" give none.
        if (dot != -1 && dot > slash && dot + 2 + 4 > url.length()) {
            extension = url.substring(dot + 1);
        }
        String name = md5(url);
        // The same URL always maps to the same name: the digest, plus the extension when one was
        // found.
        return extension.isEmpty() ? name : name + "." + extension;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps each byte's leading zero, so the digest is always 32 lowercase hex
                // digits.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java SE platform is required to provide MD5, so this path is not expected to
            // run.
            throw new IllegalStateException(e);
        }
    }

    public static final class Builder {
        private final Context context;
        private final File cacheRoot;

        public Builder(Context context) {
            this.context = context;
            // The external cache dir is null when shared storage is unavailable; the app's
            // internal cache is used instead.
            File base = context.getExternalCacheDir();
            if (base == null) {
                base = context.getCacheDir();
            }
            cacheRoot = new File(base, "video-cache");
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(cacheRoot,
                    SourceInfoStorageFactory.createDatabaseSourceInfoStorage(context));
        }
    }
}
