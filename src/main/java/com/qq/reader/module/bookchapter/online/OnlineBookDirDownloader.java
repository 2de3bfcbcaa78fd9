/*
 * Fetches a book's chapter directory as a tar archive and unpacks it into the book's folder.
 * downloadDirectory posts the JSON body from getRequestBytes, with the full header set, to a URL
 * that the OnlineTag builds from the current server IP. It then extracts the entries named after
 * the book id and renames the last one extracted to the tag's toc file path. Success and failure
 * are both reported through RDM.stat and the log, and failures are rethrown to the caller.
 */
package com.qq.reader.module.bookchapter.online;

import android.content.Context;

import com.qq.reader.appconfig.Config;
import com.qq.reader.common.conn.ipstrategy.OnlineTgwIpProvider;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.readertask.ordinal.ReaderNetTaskHeaderProvider;
import com.qq.reader.common.utils.ReaderFileUtils;
import com.qq.reader.component.logger.Logger;
import com.xx.reader.bookshelf.model.OnlineTag;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.networking.http.Http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.utils.IOUtils;
import org.json.JSONObject;

/***
 * 拉取在线书目录
 */
public class OnlineBookDirDownloader {
    
    private Context       context        = null;
    private OnlineTag     onlineTag     = null;
    private String        requestJson    = null;
    
    public OnlineBookDirDownloader(Context context, OnlineTag cat) {
        this.context = context;
        this.onlineTag = cat;
    }
    
    /**
     * Puts the book id under cbid and the string "1" under useindex; a failed put is only printed,
     * and whatever was added is still returned.
     */
    private String buildRequestJson() {
        JSONObject jsobj = new JSONObject();
        try {
            jsobj.put("cbid", onlineTag.getId());
            jsobj.put("useindex", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return jsobj.toString();
    }
    
    public void downloadDirectory(int i) throws Exception {
        long start = System.currentTimeMillis();

        String urlString = null;
        InputStream in = null;
        TarArchiveInputStream tin = null;
        
        ("" + Config.SysConfig.getUserId()).equals("0");

        LoginManager.getLoginUser().getLoginTicket(this.context);
        
        HashMap<String, String> headers = ReaderNetTaskHeaderProvider.buildFullHeaders();
        
        try {
            urlString = onlineTag.requstBookDirDownloadUrl(OnlineTgwIpProvider.getInstance().getIp());
            Logger.i("PullBookDir", "start :  url=" + urlString, true);
            in = Http.postResponse(urlString, getRequestBytes(), "POST", headers, "application/json").body().byteStream();
            
            File bookDir = new File(onlineTag.getFileDir());
            ReaderFileUtils.mkdirs(bookDir);
            TarArchiveEntry te = null;
            
            File file = null;
            
            // Reads the response body as a tar stream; each getNextEntry call advances to the next
            // member.
            tin = (TarArchiveInputStream) new ArchiveStreamFactory().createArchiveInputStream(ArchiveStreamFactory.TAR, in);
            
            String filePrefix = onlineTag.getId();
            // The trailing separator keeps a sibling folder from passing the prefix test: with a
            // book folder of /data/123, an entry resolving to /data/1234/x does not start with
            // /data/123/ and is skipped.
            String bookDirPath = bookDir.getCanonicalPath() + File.separator;
            
            // Extract every file we can find.
            while ((te = tin.getNextEntry()) != null) {
                String name = te.getName();
                // Only entries whose names begin with the book id are written; all others are read
                // past and dropped.
                if (name != null && name.startsWith(filePrefix)) {
                    File entryFile = new File(bookDir, name);
                    // Skip entries that would be written outside the book directory.
                    if (!entryFile.getCanonicalPath().startsWith(bookDirPath)) {
                        continue;
                    }
                    // Tracks the last entry written, file or directory; that entry is the one
                    // renamed to the toc file below.
                    file = entryFile;
                    if (te.isDirectory()) {
                        // For a directory entry the directory itself is created. A false result aborts
                        // the whole download.
                        if (!ReaderFileUtils.mkdirs(file)) {
                            throw new IllegalStateException(String.format("Couldn't create directory %s.", file.getAbsolutePath()));
                        }
                    } else {
                        if (file.exists()) {
                            file.delete();
                        }
                        OutputStream out = new FileOutputStream(file);
                        try {
                            // IOUtils.copy reads only to the end of the current tar entry, so the
                            // loop can continue with the next one; the finally block closes each
                            // output file even when copying fails.
                            IOUtils.copy(tin, out);
                        } finally {
                            out.close();
                        }
                    }
                }
            }
            
            // Clears any earlier toc file so the extracted file can be renamed onto that path.
            File tocFile = new File(onlineTag.getTocFilePath());
            if (tocFile.exists()) {
                tocFile.delete();
            }

            // If no entry matched the book id, file is still null and this line throws
            // NullPointerException, which the generic catch reports as a failed download and
            // rethrows.
            file.renameTo(tocFile);
            long end = System.currentTimeMillis();
            // The elapsed time runs from the start of the call, so it includes the login ticket
            // and header lookups.
            RDM.stat("event_chapter_dir_down", true, end-start, 0, null, ReaderApplication.getApplicationImp());
            Logger.i("PullBookDir", "success :  url=" + urlString, true);

        } catch (ArchiveException ex) {
            Map<String, String> hashMap = new HashMap<String, String>();
            if (onlineTag != null) {
                hashMap.put("bid", onlineTag.getId());
            }
            RDM.stat("event_chapter_dir_down", false, System.currentTimeMillis() - start, 0, null, ReaderApplication.getApplicationImp());
            Logger.e("PullBookDir", "fail :  url=" + urlString + " rdmmsg=" + ex.toString());
            throw ex;
        } catch (Exception e) {
            Map<String, String> hashMap = new HashMap<String, String>();
            if (onlineTag != null) {
                hashMap.put("bid", onlineTag.getId());
            }
            RDM.stat("event_chapter_dir_down", false, System.currentTimeMillis() - start, 0, hashMap, true, false, ReaderApplication.getApplicationImp());
            Logger.e("PullBookDir", "fail :  url=" + urlString + " rdmmsg=" + e.toString());
            throw e;
        } finally {
            if (in != null)
                try {
                    in.close();
                } catch (IOException e) { }
            if (tin != null)
                try {
                    tin.close();
                } catch (IOException e) { }
        }
    }

    /**
     * Builds the JSON body on first use and caches it, then encodes it as UTF-8 on every call.
     */
    public byte[] getRequestBytes() {
        if (requestJson == null) requestJson = buildRequestJson();
        if(requestJson!=null)
            try {
                return requestJson.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        return null;
    }
}
