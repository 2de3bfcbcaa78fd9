package com.qq.reader.module.replyboard;

import com.qq.reader.common.utils.array.Iterators;
import com.qq.reader.module.replyboard.tools.BaseExtToolsBundle;

/**
 * Passes the stored span start, texts and colors to each bundle's onRequestPermissionsResult. Set
 * all three fields before iterating.
 */
class CommonReplyDialog$16 implements Iterators.Consumer<BaseExtToolsBundle> {
    int spanStart;
    String[] spanTexts;
    int[] spanColors;

    @Override
    public boolean accept(BaseExtToolsBundle ext, int i) {
        ext.onRequestPermissionsResult(this.spanStart, this.spanTexts, this.spanColors);
        return false;
    }
}
