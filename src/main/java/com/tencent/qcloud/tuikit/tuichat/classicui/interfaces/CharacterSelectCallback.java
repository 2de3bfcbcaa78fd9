package com.tencent.qcloud.tuikit.tuichat.classicui.interfaces;

import com.xx.reader.virtualcharacter.bean.XxChatCharacterBean;

/**
 * Told which character the user picked to speak as.
 */
public interface CharacterSelectCallback {
    void onSelect(XxChatCharacterBean bean);
}
