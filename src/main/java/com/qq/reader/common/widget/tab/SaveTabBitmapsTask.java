/*
 * Wraps MainTabAdvBitmapUtil.saveTabBitmaps as a ReaderShortTask. The tab type and the two image
 * URLs are fixed at construction and passed through unchanged when the task runs.
 */
package com.qq.reader.common.widget.tab;

import com.ixlefen.component.task.ordinal.ReaderShortTask;

final class SaveTabBitmapsTask extends ReaderShortTask {
    final int type;
    final String normal;
    final String selected;

    SaveTabBitmapsTask(int type, String normalUrl, String selectedUrl) {
        this.type = type;
        normal = normalUrl;
        selected = selectedUrl;
    }

    @Override
    public void run() {
        super.run();
        MainTabAdvBitmapUtil.saveTabBitmaps(type, normal, selected);
    }
}
