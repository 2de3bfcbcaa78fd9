/*
 * Holds metadata for offline resources, keyed by resource id in subResources. SubResData describes
 * one resource: its version, download address and, for per-file updates, a map from file key to
 * DifUrlData. In that map, each entry's enabled flag tracks whether the file has arrived;
 * setUrlDownloaded marks one file and isDownloaded reports completion.
 */
package com.qq.reader.component.offlinewebview.offline;

import com.qq.reader.component.offlinewebview.offline.entity.DifUrlData;

import java.util.HashMap;
import java.util.Map;

public class OfflinePack {
    public HashMap<String, SubResData> subResources;

    public static final class SubResData {
        public String resId;//离线包Id
        public long   version;//离线包版本
        public int    state = -1;
        public String downloadUrl;//下载链接
        public String url;//离线包地址
        public int enableOffline;
        public HashMap<String, DifUrlData> difUrlMap;
        public String diffPrefixUrl;//增量文件地址前缀
        public int    updateType;//0 全量, 1 增量, -1 版本相同

        public SubResData(String resId, long version, String downloadUrl, int enableOffline) {
            this.resId = resId;
            this.version = version;
            this.downloadUrl = downloadUrl;
            this.enableOffline = enableOffline;
        }

        /**
         * Returns true when difUrlMap is null or empty, so a record without per-file entries
         * counts as complete at once. Otherwise every entry must be enabled; a single false entry
         * returns false.
         */
        public boolean isDownloaded() {
            if (difUrlMap != null && difUrlMap.size() > 0) {
                for (Map.Entry<String, DifUrlData> entry: difUrlMap.entrySet()) {
                    if (!entry.getValue().getEnabled()) {
                        return false;
                    }
                }
            }
            return true;
        }

        /**
         * Keys absent from the map, and a null or empty map, are ignored without error.
         */
        public void setUrlDownloaded(String urlKey, boolean download) {
            if (difUrlMap != null && difUrlMap.size() > 0) {
                if (difUrlMap.containsKey(urlKey)) {
                    difUrlMap.get(urlKey).setEnabled(download);
                }
            }
        }

        /**
         * Compares only version. Two records with version 5 are equal even if their resId or
         * downloadUrl differ.
         */
        @Override
        public boolean equals(Object o) {
            SubResData other = (SubResData)o;
            if (this.version == other.version) {
                return true;
            }
            return false;
        }
    }
}
