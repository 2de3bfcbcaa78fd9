/*
 * Keeps small text-to-speech preferences in one key-value store named by SP_NAME: first-use and
 * hint-shown flags, the last speed as a string, a countdown toast flag, and a voice number for
 * each book. Every getter reads getStorage(SP_NAME) and falls back to a default when the key is
 * missing. Every setter writes through getEditor(SP_NAME). All methods are static, so no instance
 * is needed.
 */
package com.xx.reader.ttsplay;

import androidx.annotation.NonNull;

import com.qq.reader.component.logger.Logger;
import com.ixlefen.component.kvstorage.KVStorage;

/**
 * @Description 本地配置项
 */
public class XxTtsLocalConfig extends KVStorage {
    private static final String KEY_HAS_USED_TTS_PLAYER = "has_used_tts_player";
    private static final String KEY_HAS_SHOWN_MULTI_VOICE_IN_DETAIL = "has_shown_multi_voice_in_detail";
    private static final String KEY_LAST_USED_SPEED = "last_used_speed";
    private static final String KEY_HAS_SHOWN_SWITCH_HINT = "has_shown_switch_voice_hint";
    private static final String KEY_COUNTDOWN_DIALOG_NEED_TOAST = "countdown_dialog_need_toast"; // 报警弹窗时提示弹出toast
    /**
     * Format pattern in which the book id replaces %s, so bookId "123" gives the key
     * book_used_voice_123 and each book keeps its own voice.
     */
    private static final String KEY_BOOK_USED_VOICE = "book_used_voice_%s";//书籍音色

    private static final String SP_NAME = "xx_tts_local_config";

    public static boolean hasUsedTtsPlayer() {
        final boolean hasUse = getStorage(SP_NAME).getBoolean(KEY_HAS_USED_TTS_PLAYER, false);
        return hasUse;
    }

    public static void saveHasUsedTtsPlayer(boolean hasUse) {
        saveEditor(getEditor(SP_NAME).putBoolean(KEY_HAS_USED_TTS_PLAYER, hasUse), false);
    }

    public static boolean hasShownMultiVoiceInDetail() {
        final boolean hasUse = getStorage(SP_NAME).getBoolean(KEY_HAS_SHOWN_MULTI_VOICE_IN_DETAIL, false);
        return hasUse;
    }

    public static void saveHasShownMultiVoiceInDetail(boolean hasUse) {
        saveEditor(getEditor(SP_NAME).putBoolean(KEY_HAS_SHOWN_MULTI_VOICE_IN_DETAIL, hasUse), false);
    }

    public static String getLastUsedSpeed() {
        // Returns the empty string, not null, when no speed has been saved, so callers must treat
        // "" as unset.
        final String speed = getStorage(SP_NAME).getString(KEY_LAST_USED_SPEED, "");
        return speed;
    }

    public static void saveLastUsedSpeed(String speed) {
        saveEditor(getEditor(SP_NAME).putString(KEY_LAST_USED_SPEED, speed), false);
    }

    public static boolean hasShownSwitchVoiceHint() {
        final boolean has = getStorage(SP_NAME).getBoolean(KEY_HAS_SHOWN_SWITCH_HINT, false);
        return has;
    }

    public static void saveHasShownSwitchVoiceHint(boolean has) {
        saveEditor(getEditor(SP_NAME).putBoolean(KEY_HAS_SHOWN_SWITCH_HINT, has), false);
    }

    public static boolean isCountdownDialogNeedToast() {
        final boolean has = getStorage(SP_NAME).getBoolean(KEY_COUNTDOWN_DIALOG_NEED_TOAST, false);
        Logger.d("TimerDialog", "get need show toast: " + has);
        return has;
    }

    public static void saveCountdownDialogNeedToast(@NonNull boolean has) {
        Logger.d("TimerDialog", "save need show toast: " + has);
        // The other setters call saveEditor with false, but this one goes through commitEditor.
        // The flag is also logged under the TimerDialog tag on both save and read.
        commitEditor(getEditor(SP_NAME).putBoolean(KEY_COUNTDOWN_DIALOG_NEED_TOAST, has));
    }

    public static int getBookUsedVoice(@NonNull String bookId) {
        // A book with no saved voice reads as 0, so an unset voice cannot be told apart from an
        // explicitly saved 0.
        final int voiceType =
                getStorage(SP_NAME).getInt(String.format(KEY_BOOK_USED_VOICE, bookId), 0);
        Logger.d("XxTtsPlayVoiceType", "get last used voice is " + voiceType);
        return voiceType;
    }

    public static void saveBookUsedVoice(@NonNull String bookId, int voiceType) {
        Logger.d("XxTtsPlayVoiceType", "save last used voice is " + voiceType);
        saveEditor(getEditor(SP_NAME).putInt(String.format(KEY_BOOK_USED_VOICE, bookId), voiceType), false);
    }

}
