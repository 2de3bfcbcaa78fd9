package com.qq.reader.common.emotion;

import android.view.View;

/**
 * Adapter of the system emoticon pages: each cell shows the emoticon's drawable, the delete key
 * the page's delete icon.
 */
public class DefaultEmoticonAdapter extends EmoticonLinearLayout.EmoticonAdapter {

    private final int emoticonType;

    public DefaultEmoticonAdapter(int emoticonType) {
        this.emoticonType = emoticonType;
    }

    public int getEmoticonType() {
        return emoticonType;
    }

    @Override
    protected View getView(EmoticonInfo info, EmoticonLinearLayout parent) {
        int resId = "delete".equals(info.action) ? parent.getDeleteIconRes() : info.resId;
        View cell = EmoticonLinearLayout.createImageCell(parent.getContext(), resId);
        cell.setContentDescription(info.text);
        return cell;
    }
}
