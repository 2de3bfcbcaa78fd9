/*
 * Persists reader page settings and one-time UI flags as key-value pairs in one named preference
 * store. Each value is read fresh from storage with a fixed default and written through
 * KVStorage.apply on an editor. A few setters also push the new value into ReadSettingHolder, and
 * fontSize uses ReadSettingHolder.pendingIndex as a cache that is filled from storage on first
 * read. Several keys are built by appending a book id to a prefix, so each book gets its own
 * entry. Two methods hold more logic: a one-shot migration of an older paragraph-layout setting,
 * and a month-based rule for showing a multi-voice listening hint that works from the first- and
 * last-hint timestamps written here.
 */
package com.xx.reader.read.config

import com.qq.reader.component.logger.Logger
import com.xx.reader.read.ReadSettingHolder
import com.xx.reader.read.ReaderModule
import com.ixlefen.component.kvstorage.KVStorage
import java.util.Calendar
import java.util.Date

/**
 * Being an object, every caller shares the same store name and the same ReadSettingHolder cache.
 */
object ReaderConfig : KVStorage() {
    /**
     * The store that every key below is read from and written to; getOpenRecommend alone reads a
     * different store.
     */
    private const val CONFIG_NAME = "xx_readpage_config"

    private const val KEY_SETTING_CLICKED = "key_setting_clicked"

    private const val KEY_MORE_SETTING_CLICKED = "key_more_setting_clicked"

    private const val KEY_PROGRESS_CLICKED = "key_progress_clicked"

    private const val KEY_AUTO_READ_CLICKED = "key_auto_read_clicked"

    private const val KEY_FONT_SIZE_CONFIG = "key_font_size_config"

    private const val KEY_FONT_FAMILY_CONFIG = "key_font_family_config"

    // behavior
    private const val KEY_TURN_BY_VOL_BTN_CONFIG = "key_turn_by_vol_btn_config"

    private const val KEY_DONT_SLEEP_CONFIG = "key_dont_sleep_config"

    private const val KEY_FOLLOW_SYS_BRIGHTNESS_CONFIG = "key_follow_sys_brightness_config"

    private const val KEY_BRIGHTNESS_CONFIG = "key_brightness_config"

    private const val KEY_IS_ONE_HANDED_MODE_CONFIG = "key_is_one_handed_mode_config"

    private const val KEY_SHOW_PARA_POP_CONFIG = "key_show_para_pop_config"

    private const val KEY_FLIP_MODE_CONFIG = "key_flip_mode_config"

    private const val KEY_PARA_SPACING = "key_para_spacing"

    private const val KEY_FIRST_LINE_INDENT = "key_first_line_indent"

    private const val KEY_LINE_SPACE_CONFIG = "key_line_space_config"

    private const val KEY_READER_THEME_CONFIG = "key_reader_theme_config"

   private const val KEY_READ_THEME_DYNAMIC = "key_read_theme_dynamic"

    private const val KEY_REWARD_CENTER_URL = "key_reward_center_url"

    /**
     * Used as a prefix with the book id appended, so bid 123 gives the key
     * key_chapter_end_info123.
     */
    private const val KEY_CHAPTER_END_INFO = "key_chapter_end_info"

    /**
     * Used only as a per-book prefix by setMenuRole and isMenuRole, so the stored keys are
     * MENU_ROLE followed by the book id.
     */
    private const val xx_READ_PAGE_ROLE_SWITCH = "MENU_ROLE"

    private const val KEY_ADVERTISING_CREDIT_COLLECTION = "key_advertising_credit_collection"

    private const val KEY_AUTO_READ_LEVEL = "key_auto_read_level"

    private const val KEY_FIRST_PAGE_GUIDE = "FIRST_PAGE_GUIDE"

    private const val KEY_FIRST_HINT_MULTI_VOICE_TIME_STAMP = "first_hint_multi_voice_time_stamp"
    private const val KEY_LAST_HINT_MULTI_VOICE_TIME_STAMP = "last_hint_multi_voice_time_stamp"
    private const val KEY_LAST_HINT_PARA_END_ROLE_TIME_STAMP = "last_hint_para_end_role_time_stamp"
    /**
     * Per-book prefix for reminder times, combined with the bid the same way as the chapter-end
     * key.
     */
    private const val KEY_BOOK_LIMIT_FREE_REMIND = "key_book_limit_free_remind"
    private const val KEY_ROLE_HINT_TIMESTAMP = "key_role_hint_timestamp"

    private const val KEY_SHOW_GOLDEN_SENTENCE = "key_show_golden_sentence"
    private const val KEY_SHOW_INTERACTIVE_COMMENT = "key_show_interactive_comment"
    /**
     * Per-book prefix, unlike KEY_SHOW_INTERACTIVE_COMMENT, which is a single global switch.
     */
    private const val KEY_INTERACTIVE_COMMENT = "key_interactive_comment"

    private const val KEY_IS_PLAY_AUTHOR_WORD = "key_is_play_author_word"

    /**
     * Defaults to 0 when nothing has been stored.
     */
    val advertisingCreditCollection: Long
        get() = KVStorage.getPreferences(CONFIG_NAME).getLong(KEY_ADVERTISING_CREDIT_COLLECTION, 0L)

    fun setAdvertisingCreditCollection(advertisingCreditCollection: Long) {
        KVStorage.apply(KVStorage.getEditor(CONFIG_NAME).putLong(KEY_ADVERTISING_CREDIT_COLLECTION, advertisingCreditCollection))
    }

    /**
     * Defaults to true, as isFirstLineIndent does; migrateFirstLineIndentConfig may overwrite both
     * together.
     */
    var isParaSpacing: Boolean
        get() = KVStorage.getPreferences(CONFIG_NAME).getBoolean(KEY_PARA_SPACING, true)
        set(isParaSpacing) {
            KVStorage.apply(KVStorage.getEditor(CONFIG_NAME).putBoolean(KEY_PARA_SPACING, isParaSpacing))
        }


    var isFirstLineIndent: Boolean
        get() = KVStorage.getPreferences(CONFIG_NAME).getBoolean(KEY_FIRST_LINE_INDENT, true)
        set(isFirstLineIndent) {
            KVStorage.apply(KVStorage.getEditor(CONFIG_NAME).putBoolean(KEY_FIRST_LINE_INDENT, isFirstLineIndent))
        }


    /**
     * The click flags below default to false, and their setters here write only true, so once set
     * they stay set.
     */
    fun isProgressClicked(): Boolean {
        return KVStorage.getPreferences(CONFIG_NAME).getBoolean(KEY_PROGRESS_CLICKED, false)
    }

    fun setProgressClicked() {
        KVStorage.apply(KVStorage.getEditor(CONFIG_NAME).putBoolean(KEY_PROGRESS_CLICKED, true))
    }

    fun isSettingClicked(): Boolean {
        return KVStorage.getPreferences(CONFIG_NAME).getBoolean(KEY_SETTING_CLICKED, false)
    }

    fun setSettingClicked() {
        KVStorage.apply(KVStorage.getEditor(CONFIG_NAME).putBoolean(KEY_SETTING_CLICKED, true))
    }

    fun isMoreSettingClicked(): Boolean {
        return KVStorage.getPreferences(CONFIG_NAME).getBoolean(KEY_MORE_SETTING_CLICKED, false)
    }

    fun setMoreSettingClicked() {
        KVStorage.apply(KVStorage.getEditor(CONFIG_NAME).putBoolean(KEY_MORE_SETTING_CLICKED, true))
    }

    fun isAutoReadClicked(): Boolean {
        return KVStorage.getPreferences(CONFIG_NAME).getBoolean(KEY_AUTO_READ_CLICKED, false)
    }

    fun setAutoReadClicked() {
        KVStorage.apply(KVStorage.getEditor(CONFIG_NAME).putBoolean(KEY_AUTO_READ_CLICKED, true))
    }

    /**
     * Updates storage and the cached pendingIndex together, so the next fontSize read returns the
     * new index without touching storage.
     */
    fun setFontSize(fontIndex: Int) {
        KVStorage.apply(KVStorage.getEditor(CONFIG_NAME).putInt(KEY_FONT_SIZE_CONFIG, fontIndex))
        ReadSettingHolder.pendingIndex = fontIndex
    }

    val fontSize: Int
        get() {
            // A pendingIndex of -1 means the cache is empty, so the stored index is loaded once
            // and cached, or 19 if none is stored; later reads return the cache.
            if (ReadSettingHolder.pendingIndex == -1) {
                val fontIndex = KVStorage.getPreferences(CONFIG_NAME).getInt(KEY_FONT_SIZE_CONFIG, 19)
                ReadSettingHolder.pendingIndex = fontIndex
            }

            return ReadSettingHolder.pendingIndex
        }

    fun setFontFamily(fontFamily: Int) {
        KVStorage.apply(KVStorage.getEditor(CONFIG_NAME).putInt(KEY_FONT_FAMILY_CONFIG, fontFamily))
    }

    /**
     * Returns -1 when no font family has been stored.
     */
    val fontFamily: Int
        get() = KVStorage.getPreferences(CONFIG_NAME).getInt(KEY_FONT_FAMILY_CONFIG, -1)

    var isTurnByVolBtn: Boolean
        get() = KVStorage.getPreferences(CONFIG_NAME).getBoolean(KEY_TURN_BY_VOL_BTN_CONFIG, true)
        set(turnByVolBtn) {
            KVStorage.apply(KVStorage.getEditor(CONFIG_NAME).putBoolean(KEY_TURN_BY_VOL_BTN_CONFIG, turnByVolBtn))
        }


    var isDontSleep: Boolean
        get() = KVStorage.getPreferences(CONFIG_NAME).getBoolean(KEY_DONT_SLEEP_CONFIG, true)
        set(dontSleep) {
            KVStorage.apply(KVStorage.getEditor(CONFIG_NAME).putBoolean(KEY_DONT_SLEEP_CONFIG, dontSleep))
        }


    var isFollowSysBrightness: Boolean
        get() = KVStorage.getPreferences(CONFIG_NAME).getBoolean(KEY_FOLLOW_SYS_BRIGHTNESS_CONFIG, true)
        set(followSysBrightness) {
            KVStorage.apply(KVStorage.getEditor(CONFIG_NAME).putBoolean(KEY_FOLLOW_SYS_BRIGHTNESS_CONFIG, followSysBrightness))
        }


    /**
     * The stored value defaults to 0.1 and is raised to at least 0.01 on read, so a stored 0.0
     * comes back as 0.01; the setter stores whatever it is given.
     */
    var brightness: Float
        get() = Math.max(KVStorage.getPreferences(CONFIG_NAME).getFloat(KEY_BRIGHTNESS_CONFIG, 0.1f), 0.01f)
        set(brightness) {
            KVStorage.apply(KVStorage.getEditor(CONFIG_NAME).putFloat(KEY_BRIGHTNESS_CONFIG, brightness))
        }

    var isOneHandedMode: Boolean
        get() = KVStorage.getPreferences(CONFIG_NAME).getBoolean(KEY_IS_ONE_HANDED_MODE_CONFIG, false)
        set(isOneHandedMode) {
            KVStorage.apply(KVStorage.getEditor(CONFIG_NAME).putBoolean(KEY_IS_ONE_HANDED_MODE_CONFIG, isOneHandedMode))
        }


    var isShowParaPop: Boolean
        get() = KVStorage.getPreferences(CONFIG_NAME).getBoolean(KEY_SHOW_PARA_POP_CONFIG, true)
        set(isShowParaPop) {
            KVStorage.apply(KVStorage.getEditor(CONFIG_NAME).putBoolean(KEY_SHOW_PARA_POP_CONFIG, isShowParaPop))
        }


    var flipMode: FlipMode
    set(flipMode) {
        // Keeps the in-memory holder in step with storage, but the getter below reads storage, not
        // the holder.
        ReadSettingHolder.flipMode = flipMode
        KVStorage.apply(KVStorage.getEditor(CONFIG_NAME).putInt(KEY_FLIP_MODE_CONFIG, flipMode.value))
    }

    get() {
        // Falls back to SIMPLE when the stored int matches no FlipMode.
        return FlipMode.Companion.findByValue(KVStorage.getPreferences(CONFIG_NAME).getInt(KEY_FLIP_MODE_CONFIG, FlipMode.SIMPLE.value)) ?: FlipMode.SIMPLE
    }

    var lineSpacing: LineSpacing
    set(lineSpacing) {
        KVStorage.apply(KVStorage.getEditor(CONFIG_NAME).putInt(KEY_LINE_SPACE_CONFIG, lineSpacing.value))
    }
    get() {
        // A missing key or an unknown stored value both give MEDIUM.
        return LineSpacing.Companion.findByValue(KVStorage.getPreferences(CONFIG_NAME).getInt(KEY_LINE_SPACE_CONFIG, LineSpacing.MEDIUM.value)) ?: LineSpacing.MEDIUM
    }

    var readerTheme: ReaderTheme
    set(readerTheme) {
        Logger.d("ReaderConfig", " 保存主题 id  ${readerTheme.id} ");
        // Only the id is persisted, and the getter rebuilds the theme object from it.
        KVStorage.apply(KVStorage.getEditor(CONFIG_NAME).putInt(KEY_READER_THEME_CONFIG, readerTheme.id))
    }

    get() {
        // Defaults to basic's id 0; resolveTheme turns a stored non-negative id outside 0 to 5,
        // such as 8, into a dynamic theme rather than basic.
        val id = KVStorage.getPreferences(CONFIG_NAME).getInt(KEY_READER_THEME_CONFIG, ReaderTheme.basic.id)
        return ReaderTheme.resolveTheme(id)
    }

   fun setReadThemeDynamic() {
        KVStorage.apply(KVStorage.getEditor(CONFIG_NAME).putBoolean(KEY_READ_THEME_DYNAMIC, true))
    }

    fun isReadThemeDynamic(): Boolean {
        return KVStorage.getPreferences(CONFIG_NAME).getBoolean(KEY_READ_THEME_DYNAMIC, false)
    }

    /**
     * Reads the separate BIZ_CONFIG store, not CONFIG_NAME, and returns 1 when the value is unset.
     */
    fun getOpenRecommend(): Int {
        return KVStorage.getPreferences("BIZ_CONFIG").getInt("open_recommend", 1)
    }

    fun setRewardCenterUrl(url: String) {
        KVStorage.apply(KVStorage.getEditor(CONFIG_NAME).putString(KEY_REWARD_CENTER_URL, url))
    }

    fun getRewardCenterUrl(): String? {
        // The return type is nullable because getString may return null; an unset URL gives an
        // empty string.
        return KVStorage.getPreferences(CONFIG_NAME).getString(KEY_REWARD_CENTER_URL, "")
    }

    fun setAutoReadLevel(level: Int) {
        KVStorage.apply(KVStorage.getEditor(CONFIG_NAME).putInt(KEY_AUTO_READ_LEVEL, level))
    }

    fun getAutoReadLevel(): Int {
        // Defaults to level 4.
        return KVStorage.getPreferences(CONFIG_NAME).getInt(KEY_AUTO_READ_LEVEL, 4)
    }

    fun isFirstPageGuide(): Boolean {
        // Defaults to true, so the guide counts as pending until setFirstPageGuide(false) stores
        // otherwise.
        return KVStorage.getPreferences(CONFIG_NAME).getBoolean(KEY_FIRST_PAGE_GUIDE, true)
    }

    fun setFirstPageGuide(isFirstPageGuide: Boolean) {
        KVStorage.apply(KVStorage.getEditor(CONFIG_NAME).putBoolean(KEY_FIRST_PAGE_GUIDE, isFirstPageGuide))
    }

    fun setChapterEndInfo(bid: String, chapterEndInfo: String) {
        KVStorage.apply(KVStorage.getEditor(CONFIG_NAME).putString(KEY_CHAPTER_END_INFO + bid, chapterEndInfo))
    }

    fun getChapterEndInfo(bid: String): String {
        // The elvis keeps the result non-null, giving an empty string when nothing is stored for
        // this book.
        return KVStorage.getPreferences(CONFIG_NAME).getString(KEY_CHAPTER_END_INFO + bid, "") ?: ""
    }

    var isShowGoldenSentence: Boolean
        get() = KVStorage.getPreferences(CONFIG_NAME).getBoolean(KEY_SHOW_GOLDEN_SENTENCE, true)
        set(isShowGoldenSentence) {
            KVStorage.apply(KVStorage.getEditor(CONFIG_NAME).putBoolean(KEY_SHOW_GOLDEN_SENTENCE, isShowGoldenSentence))
        }


    var isShowInteractiveComment: Boolean
        get() = KVStorage.getPreferences(CONFIG_NAME).getBoolean(KEY_SHOW_INTERACTIVE_COMMENT, true)
        set(isShowInteractiveComment) {
            KVStorage.apply(KVStorage.getEditor(CONFIG_NAME).putBoolean(KEY_SHOW_INTERACTIVE_COMMENT, isShowInteractiveComment))
        }


    fun setInteractiveComment(bid: String, interactiveComment: String) {
        KVStorage.apply(KVStorage.getEditor(CONFIG_NAME).putString(KEY_INTERACTIVE_COMMENT + bid, interactiveComment))
    }

    fun getInteractiveComment(bid: String): String {
        return KVStorage.getPreferences(CONFIG_NAME).getString(KEY_INTERACTIVE_COMMENT + bid, "") ?: ""
    }

    fun setFirstHintMultiVoiceTimeStamp(value: Long) {
        KVStorage.apply(KVStorage.getEditor(CONFIG_NAME).putLong(KEY_FIRST_HINT_MULTI_VOICE_TIME_STAMP, value))
    }

    fun getFirstHintMultiVoiceTimeStamp(): Long {
        return KVStorage.getPreferences(CONFIG_NAME).getLong(KEY_FIRST_HINT_MULTI_VOICE_TIME_STAMP, 0L)
    }

    fun setLastHintMultiVoiceTimeStamp(value: Long) {
        // The first-hint time is taken from this value only while it is still 0. After that this
        // method leaves it alone and overwrites only the last-hint time, and
        // shouldShowMultiVoiceHint measures its window from the first one.
        if (0L == getFirstHintMultiVoiceTimeStamp()) {
            setFirstHintMultiVoiceTimeStamp(value)
        }
        KVStorage.apply(KVStorage.getEditor(CONFIG_NAME).putLong(KEY_LAST_HINT_MULTI_VOICE_TIME_STAMP, value))
    }

    fun getLastHintMultiVoiceTimeStamp(): Long {
        return KVStorage.getPreferences(CONFIG_NAME).getLong(KEY_LAST_HINT_MULTI_VOICE_TIME_STAMP, 0L)
    }

    fun setLastHintParaEndRoleTimeStamp(value: Long) {
        KVStorage.apply(KVStorage.getEditor(CONFIG_NAME).putLong(KEY_LAST_HINT_PARA_END_ROLE_TIME_STAMP, value))
    }

    fun getLastHintParaEndRoleTimeStamp(): Long {
        return KVStorage.getPreferences(CONFIG_NAME).getLong(KEY_LAST_HINT_PARA_END_ROLE_TIME_STAMP, 0L)
    }

    fun setAutoReadPlayAuthorWord(value: Boolean) {
        // Pushes the flag to ReadSettingHolder.enabled as well as to storage;
        // isAutoReadPlayAuthorWord reads only storage and defaults to true.
        ReadSettingHolder.enabled = value
        KVStorage.apply(KVStorage.getEditor(CONFIG_NAME).putBoolean(KEY_IS_PLAY_AUTHOR_WORD, value))
    }

    fun isAutoReadPlayAuthorWord(): Boolean {
        return KVStorage.getPreferences(CONFIG_NAME).getBoolean(KEY_IS_PLAY_AUTHOR_WORD, true)
    }

    fun setBookLimitFreeRemind(bid: String?) {
        // A null bid writes nothing.
        if (bid == null) return
        // Stores the current wall-clock time in milliseconds for this book.
        KVStorage.apply(KVStorage.getEditor(CONFIG_NAME).putLong(KEY_BOOK_LIMIT_FREE_REMIND + bid, System.currentTimeMillis()))
    }

    fun getBookLimitFreeRemind(bid: String?): Long {
        // Kotlin concatenation turns a null bid into the text null. The setter never writes that
        // key, so such a call returns 0L.
        return KVStorage.getPreferences(CONFIG_NAME).getLong(KEY_BOOK_LIMIT_FREE_REMIND + bid, 0L)
    }

    /**
     * Converts the older int under key_first_line_indent_config into the two Boolean flags, then
     * stores -1 under that key as a done marker so later calls return at once.
     */
    fun migrateFirstLineIndentConfig() {
        // The 1000000 default stops a missing key from being read as the -1 marker, so only an
        // explicit -1 skips the migration.
        if (KVStorage.getPreferences(CONFIG_NAME).getInt(
                "key_first_line_indent_config", 1000000
            ) == -1
        ) {
            return
        }
        // Read again with default -1, so a missing key is compared against the two ParaDistinction
        // values like any stored int.
        val cfg = KVStorage.getPreferences(CONFIG_NAME).getInt("key_first_line_indent_config", -1)
        if (cfg == ParaDistinction.ParagraphSpacing.value) {
            isFirstLineIndent = false
            isParaSpacing = true
        } else if (cfg == ParaDistinction.FirstLineIndent.value) {
            isFirstLineIndent = true
            isParaSpacing = false
        } else {
            // Neither old value matched, so paragraph spacing is turned on only when miscService
            // exists and reports the privacy policy accepted; a null service or false gives
            // first-line indent alone.
            val privacyPolicyStatus =
                ReaderModule.miscService?.isPrivacyAccepted()
            if (privacyPolicyStatus == true) {
                isFirstLineIndent = true
                isParaSpacing = true
            } else {
                isFirstLineIndent = true
                isParaSpacing = false
            }

        }
        // Written after both flags, so the marker is set only once the migrated values have been
        // written.
        KVStorage.apply(KVStorage.getEditor(CONFIG_NAME).putInt("key_first_line_indent_config", -1))
    }

    fun setRoleHintTimestamp(value: Long) {
        KVStorage.apply(KVStorage.getEditor(CONFIG_NAME).putLong(KEY_ROLE_HINT_TIMESTAMP, value))
    }

    fun getRoleHintTimestamp(): Long {
        // Defaults to -1, which keeps "never set" apart from any stored time.
        return KVStorage.getPreferences(CONFIG_NAME).getLong(KEY_ROLE_HINT_TIMESTAMP, -1L)
    }

    /**
     * 保存书籍的角色开关状态
     * @param bid  书籍id
     */
    fun setMenuRole(bid: String, checked: Boolean) {
        KVStorage.apply(KVStorage.getEditor(CONFIG_NAME).putBoolean(xx_READ_PAGE_ROLE_SWITCH + bid, checked))
    }

    /**
     * 读取书籍的角色开关状态，默认关闭
     * @param bid  书籍id
     */
    fun isMenuRole(bid: String): Boolean {
        return KVStorage.getPreferences(CONFIG_NAME).getBoolean(xx_READ_PAGE_ROLE_SWITCH + bid, false)
    }

    /**
     * 是否需要展示多语听书提示
     */
    fun shouldShowMultiVoiceHint(): Boolean {
        // A first-hint time of 0 means no hint was ever recorded, so the hint is shown without
        // checking playback.
        if (0L == getFirstHintMultiVoiceTimeStamp()) {
            return true
        }

        // When ttsService is null or playing, this block is skipped and the method falls through
        // to false.
        ReaderModule.ttsService?.let { ttsService ->
            if (!ttsService.isPlaying()) {
                val now = System.currentTimeMillis()
                val firstHint = getFirstHintMultiVoiceTimeStamp()
                val lastHint = getLastHintMultiVoiceTimeStamp()
                val calendar = Calendar.getInstance()
                calendar.setTime(Date(now))
                val firstCalendar = Calendar.getInstance()
                firstCalendar.setTime(Date(firstHint))
                val lastCalendar = Calendar.getInstance()
                lastCalendar.setTime(Date(lastHint))
                // Calendar.MONTH is 0 to 11 in the local calendar, and each year counts as 12 months.
                // For example, first hint in month 2, last in month 3, now month 4: the difference
                // is 2 (< 3) and 4 != 3, so the result is true.
                val curMonth = calendar.get(Calendar.MONTH)
                val lastHintMonth = lastCalendar.get(Calendar.MONTH)
                val firstHintMonth = firstCalendar.get(Calendar.MONTH)
                val monthDifference = (calendar.get(Calendar.YEAR) - firstCalendar.get(Calendar.YEAR)) * 12 + curMonth - firstHintMonth
                // pass3Months is true while fewer than three calendar months separate now from the
                // first hint. For example, a first hint in November (10) and now January (0) of
                // the next year gives 1*12 + 0 - 10 = 2. is1MonthPass compares only the month
                // field with the last hint's month.
                val pass3Months = monthDifference < 3
                val is1MonthPass = curMonth != lastHintMonth
                if (pass3Months && is1MonthPass) {
                    return true
                }
            }
        }

        return false
    }
}
