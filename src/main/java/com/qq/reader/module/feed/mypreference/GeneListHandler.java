/*
 * Keeps a server-provided gene list as one entry in an LRU disk cache and refreshes it on request.
 * requestGeneList reads the cached JSON's version and sends it with QueryReadGeneListTask. On a
 * successful response it either keeps the cache when versions match, or overwrites it and notifies
 * PreferenceItems. The cache is created lazily on the first read or write, and the handler is a
 * single shared instance reached through getInstance.
 */
package com.qq.reader.module.feed.mypreference;

import android.text.TextUtils;

import com.qq.reader.common.imageloader.cache.disc.DisCacheDispatch;
import com.qq.reader.common.imageloader.cache.disc.impl.ext.LruDiscCache;
import com.qq.reader.common.imageloader.cache.disc.naming.DefaultConfigurationFactory;
import com.qq.reader.common.imageloader.cache.disc.naming.OriginNameGenerator;
import com.qq.reader.common.readertask.protocol.QueryReadGeneListTask;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ReaderTaskHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

public class GeneListHandler {
   private static GeneListHandler instance;
   /**
    * Every read and write uses this one key, so only the latest list is held.
    */
   static String cacheKey = "genelist";

   public interface GeneListCallBack {
      void onResult(boolean result);
   }

   /**
    * Stays null until initCache succeeds; each read or write retries initialization while it is
    * null.
    */
   private LruDiscCache cache;

   /**
    * Returns the whole cached file decoded as UTF-8, or null when there is no cache, no entry or a
    * read error.
    */
   private String readCache() {
      FileInputStream fIn = null;
      String value = null;

      try {
         if (this.cache == null) {
            this.initCache();
         }

         if (this.cache != null) {
            File file = this.cache.get(cacheKey);
            if (file == null || !file.exists()) {
               return value;
            }

            fIn = new FileInputStream(file);
            byte[] buffer = new byte[fIn.available()];
            fIn.read(buffer);
            value = EncodingUtils.getString(buffer, "UTF-8");
         }
      } catch (FileNotFoundException e) {
         e.printStackTrace();
      } catch (IOException e) {
         e.printStackTrace();
      } finally {
         if (fIn != null) {
            try {
               fIn.close();
            } catch (Exception e) {
               e.printStackTrace();
            }
         }

      }

      return value;
   }

   /**
    * Falls back to "0" when nothing is cached, the text is not JSON, or it has no version key;
    * that value is then sent as the current version.
    */
   private String getVersion() {
      String version = "0";
      String cachedData = this.readCache();
      if (!TextUtils.isEmpty(cachedData)) {
         try {
            JSONObject json = new JSONObject(cachedData);
            version = json.optString("version", "0");
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      return version;
   }

   private GeneListHandler() {
   }

   /**
    * The check is repeated under the class lock so a caller that waited for the lock uses the
    * instance created meanwhile.
    */
   public static GeneListHandler getInstance() {
      if (instance == null) {
         synchronized(GeneListHandler.class) {
            if (instance == null) {
               instance = new GeneListHandler();
            }
         }
      }

      return instance;
   }

   private void initCache() {
      File dir = new File(DisCacheDispatch.cacheDirPath);

      try {
         // If creation throws IOException, the field stays null, so reads return null and writes
         // are skipped until a later retry works.
         this.cache = (LruDiscCache)DefaultConfigurationFactory.createDiscCache(ReaderApplication.getApplicationImp(), new OriginNameGenerator(), 10485760L, 0, dir.getAbsolutePath());
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   private void writeCache(String content) {
      ByteArrayInputStream inputStream = new ByteArrayInputStream(content.getBytes());

      try {
         if (this.cache == null) {
            this.initCache();
         }

         if (this.cache != null) {
            // A write error is only logged, and the caller gets no sign that the save failed.
            this.cache.save(cacheKey, inputStream, null);
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * Goes to disk on every call; no copy is kept in memory.
    */
   public String getCachedData() {
      return this.readCache();
   }

   public void requestGeneList(final GeneListHandler.GeneListCallBack callBack) {
      // Read before the task is built so the same value is sent with the request and compared with
      // the reply.
      final String cachedVersion = this.getVersion();
      QueryReadGeneListTask task = new QueryReadGeneListTask(new ReaderJSONNetTaskListener() {
         public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
            e.printStackTrace();
            // A connection error reports failure and leaves the cache unchanged.
            if (callBack != null) {
               callBack.onResult(false);
            }

         }

         public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String content, long outOfLength) {
            try {
               JSONObject json = new JSONObject(content);
               // A reply without code defaults to -1 and fails; a reply without version gives
               // "-1", which differs from the default cached "0".
               int code = json.optInt("code", -1);
               String version = json.optString("version", "-1");
               if (code != 0) {
                  if (callBack != null) {
                     callBack.onResult(false);
                  }

                  return;
               }

               // Cached list is already up to date
               if (cachedVersion.equals(version)) {
                  if (callBack != null) {
                     callBack.onResult(true);
                  }

                  return;
               }

               // The full reply is stored, so the next getVersion reads the new version from it;
               // for example, cached "3" and reply "4" write and notify, while reply "3" reports
               // success without writing.
               GeneListHandler.this.writeCache(content);
               PreferenceItems.onGeneListUpdated();
               if (callBack != null) {
                  callBack.onResult(true);
               }
            } catch (Exception e) {
               // Any exception here reports false, including one thrown by the success callback
               // itself, so the callback can then run a second time with false.
               e.printStackTrace();
               if (callBack != null) {
                  callBack.onResult(false);
               }
            }

         }
      }, cachedVersion);
      // The method returns once the task is queued; the outcome arrives only through callBack.
      ReaderTaskHandler.getInstance().addTask(task);
   }
}
