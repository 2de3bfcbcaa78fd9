/*
 * Exposes whether a reply tool is selected and the panel view it supplies.
 */
package com.qq.reader.module.replyboard;

import android.view.View;

public interface IReplyToolsProvider {
    boolean isSelected();

    View getView();
}
