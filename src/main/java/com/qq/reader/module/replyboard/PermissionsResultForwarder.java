package com.qq.reader.module.replyboard;

import com.qq.reader.common.utils.array.Iterators;
import com.qq.reader.module.replyboard.tools.BaseExtToolsBundle;

/**
 * Passes the stored request code, permissions and grant results to each bundle's onRequestPermissionsResult. Set
 * all three fields before iterating.
 */
class PermissionsResultForwarder implements Iterators.Consumer<BaseExtToolsBundle> {
    int requestCode;
    String[] permissions;
    int[] grantResults;

    @Override
    public boolean accept(BaseExtToolsBundle ext, int i) {
        ext.onRequestPermissionsResult(this.requestCode, this.permissions, this.grantResults);
        return false;
    }
}
