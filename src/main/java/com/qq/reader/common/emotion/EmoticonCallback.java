package com.qq.reader.common.emotion;

import android.graphics.drawable.Drawable;

/** What an emoticon panel tells its owner: a click on an emoticon or on delete, and the long-press preview. */
public interface EmoticonCallback {
    void onEmoticonClick(EmoticonInfo info);

    void onDeleteClick();

    /** The long-press preview of an emoticon ends. */
    default void onHidePopup(EmoticonInfo info) {
    }

    /** A long press on an emoticon; true when the owner handled it. */
    default boolean onLongClick(EmoticonInfo info) {
        return false;
    }

    /** The long-press preview moves from one emoticon to another. */
    default void onShowPopup(EmoticonInfo oldInfo, EmoticonInfo newInfo, Drawable drawable) {
    }
}
