/*
 * Holds string constants for broadcast actions, commands and keys, each a fixed name followed by
 * actionSuffix. All values are built once during class initialization, in textual order.
 */
package com.qq.reader.plugin.audiobook.core;

public final class BroadcastAction {

    /**
     * Not final, so it is not a compile-time constant and every concatenation below happens at
     * class initialization. Assigning it later leaves the names already built unchanged.
     */
    public static String actionSuffix;

    static {
        // This block must stay above the field declarations. Static initializers run in textual
        // order, so if it moved below, a name like actionServiceExit would be built before the
        // suffix is set and end in "null".
        actionSuffix = ".xxmusic4zmini4reader";
    }

    // Command
    public final static String actionServiceExit = "com.xx.reader.music.ACTION_SERVICE_EXIT" + actionSuffix;
    public final static String actionTogglePause = "com.xx.reader.music.ACTION_SERVICE_TOGGLEPAUSE" + actionSuffix;
    /** 跳转到上一首歌曲 **/
    public final static String actionPrevious = "com.xx.reader.music.ACTION_SERVICE_PREVIOUS" + actionSuffix;
    /** 跳转到下一首歌曲 **/
    public final static String actionNext = "com.xx.reader.music.ACTION_SERVICE_NEXT" + actionSuffix;
    /** 暂停播放歌曲 **/
    public final static String actionPause = "com.xx.reader.music.ACTION_SERVICE_PAUSE" + actionSuffix;
    public final static String actionCmd = "com.xx.reader.music.ACTION_SERVICE_CMD" + actionSuffix;

    /**
     * These names follow the same prefix plus suffix pattern as the command actions above.
     */
    public final static String actionMetaChanged = "com.xx.reader.music.ACTION_META_CHANGED" + actionSuffix;
    public final static String actionPlaylistChanged = "com.xx.reader.music.ACTION_PLAYLIST_CHANGED" + actionSuffix;
    public final static String actionPlaystateChanged = "com.xx.reader.music.ACTION_PLAYSTATE_CHANGED" + actionSuffix;
    public final static String actionAudioBecomingNoisy = "com.xx.reader.music.ACTION_PLAYSTATE_AUDIO_BECOMING_NOISY"
            + actionSuffix;
    public final static String actionPlaybackComplete = "com.xx.reader.music.ACTION_PLAYBACK_COMPLETE" + actionSuffix;
    public final static String actionAuthorizeFailed = "com.xx.reader.music.ACTION_AUTHORIZE_FAILED" + actionSuffix;
    public final static String actionAuthorizeOffMarket = "com.xx.reader.music.ACTION_AUTHORIZE_STATUS_OFF_MARKET" + actionSuffix;
    public final static String actionAuthorizeChecklevelLimit = "com.xx.reader.music.ACTION_AUTHORIZE_CHECKLEVEL_LIMIT" + actionSuffix;
    public final static String actionAuthorizeNeedLogin = "com.xx.reader.music.ACTION_AUTHORIZE_NEED_LOGIN" + actionSuffix;
    /**
     * Blank finals: declared here and assigned exactly once in the second static block. The
     * compiler rejects the class if one is left unassigned or assigned twice.
     */
    public static final String actionAutoBuySuccess;
    /** Sent when the auto-buy choice of a book changed, so an open reading page takes it over. */
    public static final String actionSetReaderPageAutoPay;
    public static final String actionNetError;
    public static final String actionServicePlayAdd;
    public static final String actionServiceKeySongInfo;
    public static final String actionServiceKeyPlayState;
    public static final String actionServiceKeyExtra;

    /**
     * Command values differ from the actions of similar name, for example actionServiceCmdPause
     * ends in CMD_PAUSE while actionPause ends in SERVICE_PAUSE.
     */
    public static final String actionServiceCmdName;
    public static final String actionServiceCmdTogglePause;
    public static final String actionServiceCmdStop;
    public static final String actionServiceCmdPause;
    public static final String actionServiceCmdPrevious;
    public static final String actionServiceCmdNext;
    
    static {
        // Order inside this block is free, since each value depends only on actionSuffix, which
        // the first block has already set.
        actionAutoBuySuccess = "com.xx.reader.music.ACTION_AUTO_BUY_SUCCESS" + actionSuffix;
        actionNetError = "com.xx.reader.music.ACTION_NET_ERROR" + actionSuffix;
        actionServicePlayAdd = "com.xx.reader.music.ACTION_SERVICE_PLAY_ADD" + actionSuffix;
        actionSetReaderPageAutoPay = "com.xx.reader.music.ACTION_SET_READERPAGE_AUTOPAY" + actionSuffix;

        actionServiceKeySongInfo = "com.xx.reader.music.ACTION_SERVICE_KEY_SONGINFO" + actionSuffix;
        actionServiceKeyPlayState = "com.xx.reader.music.ACTION_SERVICE_KEY_PLAY_STATE" + actionSuffix;
        actionServiceKeyExtra = "com.xx.reader.music.ACTION_SERVICE_KEY_EXTRA" + actionSuffix;
        
        actionServiceCmdName = "com.xx.reader.music.ACTION_SERVICE_CMD_NAME" + actionSuffix; // KEY名称
        actionServiceCmdTogglePause = "com.xx.reader.music.ACTION_SERVICE_CMD_TOGGLE_PAUSE" + actionSuffix;
        /** 停止播放歌曲 **/
        actionServiceCmdStop = "com.xx.reader.music.ACTION_SERVICE_CMD_STOP" + actionSuffix;
        /** 暂停播放歌曲 **/
        actionServiceCmdPause = "com.xx.reader.music.ACTION_SERVICE_CMD_PAUSE" + actionSuffix;
        /** 跳转到上一首歌曲 **/
        actionServiceCmdPrevious = "com.xx.reader.music.ACTION_SERVICE_CMD_PREVIOUS" + actionSuffix;
        /** 跳转到下一首歌曲 **/
        actionServiceCmdNext = "com.xx.reader.music.ACTION_SERVICE_CMD_NEXT" + actionSuffix;

    }
    
}
