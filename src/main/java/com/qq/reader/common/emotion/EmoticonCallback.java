package com.qq.reader.common.emotion;

import android.graphics.drawable.Drawable;

/**
 * What an emoticon panel tells its owner: a click on an emoticon or on delete, and the long-press preview.
 * Owners were written against two other versions of this callback: the book square's post page names the
 * preview calls onEmoticonPreview/onEmoticonRelease/onEmoticonLongClick, its topic page names the click and
 * delete onSelect/onDelete and the preview onShowPreview/onPreviewChange; the panel's calls reach those names.
 */
public interface EmoticonCallback {
    default void onEmoticonClick(EmoticonInfo info) {
        onSelect(info);
    }

    default void onDeleteClick() {
        onDelete();
    }

    /** The long-press preview of an emoticon ends. */
    default void onHidePopup(EmoticonInfo info) {
        onEmoticonRelease(info);
    }

    /** A long press on an emoticon; true when the owner handled it. */
    default boolean onLongClick(EmoticonInfo info) {
        return onEmoticonLongClick(info);
    }

    /** The long-press preview moves from one emoticon to another. */
    default void onShowPopup(EmoticonInfo oldInfo, EmoticonInfo newInfo, Drawable drawable) {
        onEmoticonPreview(oldInfo, newInfo, drawable);
    }

    /** onEmoticonClick under the topic page's name. */
    default void onSelect(EmoticonInfo info) {
    }

    /** onDeleteClick under the topic page's name. */
    default void onDelete() {
    }

    /** onHidePopup under the post page's name. */
    default void onEmoticonRelease(EmoticonInfo info) {
    }

    /** onLongClick under the post page's name. */
    default boolean onEmoticonLongClick(EmoticonInfo info) {
        return false;
    }

    /** onShowPopup under the post page's name; the topic page's onPreviewChange. */
    default void onEmoticonPreview(EmoticonInfo oldInfo, EmoticonInfo newInfo, Drawable drawable) {
        onPreviewChange(oldInfo, newInfo, drawable);
    }

    default void onPreviewChange(EmoticonInfo oldInfo, EmoticonInfo newInfo, Drawable drawable) {
    }

    /** The topic page's start of the long-press preview. */
    default void onShowPreview(EmoticonInfo info) {
    }
}
