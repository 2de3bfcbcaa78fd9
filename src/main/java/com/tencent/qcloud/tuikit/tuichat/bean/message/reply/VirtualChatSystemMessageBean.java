/*
 * Turns a custom IM system message into a type code plus content, description and url, or into a
 * typed payload bean for intimacy, emoji-rain and egg messages. onProcessMessage fills the fields
 * from the JSON in the message's custom element. After that, the is... methods classify the type,
 * and onGetDisplayString joins content and description. isNotShowHistoryMsg combines the type with
 * a flag that starts true and can be cleared through setNotShowHistoryMsg.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.message.reply;

import android.text.TextUtils;

import com.qq.reader.component.logger.Logger;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.xx.IntimacyIncreaseBean;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatLog;
import com.xx.reader.virtualcharacter.bean.ChatEggBean;
import com.xx.reader.virtualcharacter.bean.ChatEmojiRainBean;
import com.ixlefen.baseutil.ext.JsonUtilKt;

import org.json.JSONObject;

public class VirtualChatSystemMessageBean extends TUIMessageBean {

    public static final int TYPE_SAVE_MEMORY = 1;
    public static final int TYPE_MEMORY_SAVED = 2;
    // 中括号
    public static final int TYPE_BRACKET = 4;
    // 设置关系
    public static final int TYPE_SET_RELATION = 5;
    /**
     * "type": 7, //创建并且分享
     */
    public static final int CREATED_AND_SHARE = 7;
    /**
     * "type": 8, //房间名设置
     */
    public static final int ROOM_NAME_SETTING = 8;
    public static final int ROOM_SETTING_ONLY = 9;
    public static final int STAR_LIGHT_EXHAUSTED = 14;
    public static final int INTIMACY_SMALL_INCREASE = 15;
    public static final int INTIMACY_BIG_INCREASE = 16;
    public static final int SKY_EGG = 17;
    public static final int EMOJI_RAIN = 18;
    private static final String TAG = "VirtualChatSystemMessag";
    /**
     * Stays 0 until onProcessMessage runs. It becomes -1 when the JSON has no usable type key.
     */
    private int type;
    private String qurl;
    private String desc;
    /**
     * Comes from the content key for plain types, or from the parsed intimacy text. It stays null
     * for emoji-rain and egg messages.
     */
    private String content;
    /**
     * Starts true, so the types listed in isNotShowHistoryMsg are hidden until this is cleared.
     */
    private boolean notShowHistoryMsg = true;
    private ChatEggBean chatEggBean;
    private ChatEmojiRainBean emojiRainBean;

    private IntimacyIncreaseBean intimacyIncreaseBean;

    public ChatEggBean getChatEggBean() {
        return chatEggBean;
    }

    public String getContent() {
        return this.content;
    }

    public String getDesc() {
        return this.desc;
    }

    public ChatEmojiRainBean getEmojiRainBean() {
        return emojiRainBean;
    }

    public IntimacyIncreaseBean getIntimacyIncreaseBean() {
        return intimacyIncreaseBean;
    }

    public String getQurl() {
        return this.qurl;
    }

    @Override
    public Class<? extends TUIReplyQuoteBean> getReplyQuoteBeanClass() {
        // Replies that quote this message reuse the custom link quote bean.
        return CustomLinkReplyQuoteBean.class;
    }

    public int getType() {
        return this.type;
    }


    public boolean isEmojiRain() {
        return type == EMOJI_RAIN;
    }

    public boolean isIntimacyIncreaseType() {
        if (type == INTIMACY_SMALL_INCREASE || type == INTIMACY_BIG_INCREASE) {
            return true;
        }
        return false;
    }


    public boolean isNotShowHistoryMsg() {
        // Only types 1, 2, 5, 7, 8, 9 and 14 can be hidden, and only while the flag is true. For
        // example, type 15 returns false even when the flag is set.
        if ((type == STAR_LIGHT_EXHAUSTED ||
                type == TYPE_SAVE_MEMORY ||
                type == TYPE_MEMORY_SAVED ||
                type == TYPE_SET_RELATION) && notShowHistoryMsg) {
            return true;
        }
        if (type == CREATED_AND_SHARE && notShowHistoryMsg) {
            return true;
        }
        if (type == ROOM_NAME_SETTING && notShowHistoryMsg) {
            return true;
        }
        if (type == ROOM_SETTING_ONLY && notShowHistoryMsg) {
            return true;
        }
        return false;
    }

    public boolean isSkeEgg() {
        return type == SKY_EGG;
    }

    @Override
    public String onGetDisplayString() {
        // Content "Saved" with desc "tap" gives "Saved: tap". A null or empty desc returns content
        // alone, which may itself be null.
        if (TextUtils.isEmpty(this.desc)) {
            return this.content;
        }
        return this.content + ": " + this.desc;
    }

    @Override
    public void onProcessMessage(V2TIMMessage message) {
        // Decodes the payload bytes with the platform's default charset.
        String customData = new String(message.getCustomElem().getData());
        if (!TextUtils.isEmpty(customData)) {
            try {
                JSONObject customContent = new JSONObject(customData);
                type = customContent.optInt("type", -1);
                // optString returns an empty string for missing keys, so desc and qurl are never
                // null after a parse that reaches these lines.
                desc = customContent.optString("qdesc");
                qurl = customContent.optString("qurl");
                // For payload types, content holds a nested JSON string that is mapped onto a
                // bean. If the mapping gives null, content keeps its earlier value.
                if (type == INTIMACY_SMALL_INCREASE || type == INTIMACY_BIG_INCREASE) {
                    intimacyIncreaseBean = JsonUtilKt.jsonToObject(customContent.optString("content"), IntimacyIncreaseBean.class);
                    if (intimacyIncreaseBean != null) {
                        content = intimacyIncreaseBean.getText();
                    }
                } else if (type == EMOJI_RAIN) {
                    emojiRainBean = JsonUtilKt.jsonToObject(customContent.optString("content"),
                            ChatEmojiRainBean.class);
                } else if (type == SKY_EGG) {
                    chatEggBean = JsonUtilKt.jsonToObject(customContent.optString("content"),
                            ChatEggBean.class);
                } else {
                    content = customContent.optString("content");
                }
            } catch (Exception e) {
                TUIChatLog.e("CustomLinkMessageBean", "exception e = " + e);
            }

            // The type is logged even after a failed parse, showing -1, 0 or whatever value was
            // reached.
            Logger.i(TAG, "type = " + type);
        }
    }

    /**
     * Clearing the flag makes isNotShowHistoryMsg return false for every type.
     */
    public void setNotShowHistoryMsg(boolean notShowHistoryMsg) {
        this.notShowHistoryMsg = notShowHistoryMsg;
    }
}
