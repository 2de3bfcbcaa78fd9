package com.qq.reader.common.protocol;

import java.io.Serializable;

/**
 * The answer of the online-read protocol for a chapter: its result (a fail code, 0 when the chapter came)
 * and the chapter files it brought.
 */
public class ReadOnline {

    /** The result of fetching one chapter. The fail code is 0 on success; 1002: the stored chapter is bad. */
    public static class ReadOnlineResult implements Serializable {
        private int failcode;

        public int getFailcode() {
            return failcode;
        }

        public void setFailcode(int failcode) {
            this.failcode = failcode;
        }
    }

    /** A chapter file that was fetched, named by its chapter content id. */
    public static class ReadOnlineFile implements Serializable {
        private long ccId;

        public ReadOnlineFile(long ccId) {
            this.ccId = ccId;
        }

        public long getCcId() {
            return ccId;
        }
    }
}
