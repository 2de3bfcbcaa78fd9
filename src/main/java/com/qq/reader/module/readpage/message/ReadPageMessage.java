package com.qq.reader.module.readpage.message;

import com.ixlefen.readbase.position.ReadPosition;
import com.qq.reader.readengine.kernel.PageIndex;

/**
 * A reading position that the reader posts to its own handler (message 1129, arg1 1004) to open a chapter
 * beyond the parsed ones: the page index to show it on and the position (chapter and offset) to open at.
 */
public class ReadPageMessage {

    public PageIndex pageIndex;

    public ReadPosition position;
}
