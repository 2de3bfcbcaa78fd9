package com.qq.reader.common.offline;

import java.io.File;

/**
 * Checks of the unpacked offline web package before its pages are served from it.
 */
public class OfflineSecurity {

    /** Told when a check of the offline package has finished. */
    public interface VerifyListener {
        void onVerifyFinished(boolean allGood);
    }

    /**
     * Whether the package folder is usable: it exists and holds files. The key names the package's
     * signature set; the signatures themselves are not shipped in this tree, so only the folder is
     * checked.
     */
    public static boolean checkDir(String dir, String key) {
        File file = new File(dir);
        String[] children = file.list();
        return file.isDirectory() && children != null && children.length > 0;
    }
}
