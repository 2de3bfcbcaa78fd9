package com.qq.reader.common.emotion;

import android.graphics.drawable.Drawable;

/**
 * What an emoticon panel tells its owner: a click on an emoticon or on delete, and the long-press preview.
 */
public interface EmoticonCallback {
    void onEmoticonClick(EmoticonInfo info);

    void onDeleteClick();

    /** The long-press preview of an emoticon ends. */
    void onHidePopup(EmoticonInfo info);

    /** A long press on an emoticon; true when the owner handled it. */
    boolean onLongClick(EmoticonInfo info);

    /** The long-press preview moves from one emoticon to another. */
    void onShowPopup(EmoticonInfo oldInfo, EmoticonInfo newInfo, Drawable drawable);
}
