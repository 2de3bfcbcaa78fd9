/*
 * Stores bookshelf settings in a single KVStorage preferences file: sort mode, sign-in tip switch,
 * guide flag, reward-entry navigation flag and a saved book id. Everything goes through static
 * companion accessors. Each read calls getPreferences with a default for its key, and each write
 * builds its change on getEditor and hands it to the inherited apply. getCurrentUserId reads the
 * login user rather than this storage.
 */
package com.xx.reader.bookshelf.config

import com.ixlefen.component.kvstorage.KVStorage

class XXBookShelfConfig : KVStorage() {

    companion object {
        /**
         * Name of the one preferences file that every key below is stored in.
         */
        private val KV_XX_BOOKSHELF_ALL_CONFIG = "xx_bookshelf_all_config"

        private val KEY_BOOKSHELF_SORT_MODE = "bookshelf_sort_mode_key"

        @JvmStatic
        var sortMode: Int
            get() = getPreferences(KV_XX_BOOKSHELF_ALL_CONFIG).getInt(KEY_BOOKSHELF_SORT_MODE, 0)
            set(mode) {
                apply(getEditor(KV_XX_BOOKSHELF_ALL_CONFIG).putInt(KEY_BOOKSHELF_SORT_MODE, mode))
            }

        private val KEY_SHOW_SIGN_IN_TIP = "xx_bookshelf_show_sign_in_tip"

        @JvmStatic
        fun isSignSwitchOn(): Boolean {
            // Defaults to true, so the tip stays on until setShowSignInTip(false) stores false.
            return getPreferences(KV_XX_BOOKSHELF_ALL_CONFIG).getBoolean(KEY_SHOW_SIGN_IN_TIP, true)
        }

        @JvmStatic
        fun setShowSignInTip(show: Boolean) {
            apply(getEditor(KV_XX_BOOKSHELF_ALL_CONFIG).putBoolean(KEY_SHOW_SIGN_IN_TIP, show))
        }

        private val KEY_NEED_SHOW_GUIDE = "xx_bookshelf_need_show_guide"

        @JvmStatic
        fun needShowGuide(): Boolean {
            // Defaults to true until setNeedShowGuide(false) is stored.
            return getPreferences(KV_XX_BOOKSHELF_ALL_CONFIG).getBoolean(KEY_NEED_SHOW_GUIDE, true)
        }

        @JvmStatic
        fun setNeedShowGuide(need: Boolean) {
            apply(getEditor(KV_XX_BOOKSHELF_ALL_CONFIG).putBoolean(KEY_NEED_SHOW_GUIDE, need))
        }

        private val KEY_BOOK_ID = "xx_bookshelf_book_id"

        /**
         * The book id the shelf service remembers (IBookshelfService.saveBookId); clearBookId drops it.
         */
        @JvmStatic
        fun saveBookId(bookId: Long) {
            apply(getEditor(KV_XX_BOOKSHELF_ALL_CONFIG).putLong(KEY_BOOK_ID, bookId))
        }

        @JvmStatic
        fun clearBookId() {
            // Removes the key entirely instead of writing a placeholder id.
            apply(getEditor(KV_XX_BOOKSHELF_ALL_CONFIG).remove(KEY_BOOK_ID))
        }

        /**
         * The signed-in user's id as a number; 0 when no one is signed in or the id is not numeric.
         */
        @JvmStatic
        fun getCurrentUserId(): Long {
            // For example, userId "12345" gives 12345; "abc" fails toLongOrNull, and a null userId
            // skips it, so both fall back to 0.
            return com.qq.reader.common.login.LoginManager.getLoginUser().userId?.toLongOrNull() ?: 0L
        }

        private val KEY_REWARD_ENTER_NAVIGATE = "xx_reward_enter_navigate"

        @JvmStatic
        fun isRewardEnterNavigate(): Boolean {
            // Defaults to true when the key has never been written.
            return getPreferences(KV_XX_BOOKSHELF_ALL_CONFIG).getBoolean(
                KEY_REWARD_ENTER_NAVIGATE,
                true
            )
        }

        @JvmStatic
        fun setRewardEnterNavigate(enter: Boolean) {
            apply(
                getEditor(KV_XX_BOOKSHELF_ALL_CONFIG).putBoolean(
                    KEY_REWARD_ENTER_NAVIGATE,
                    enter
                )
            )
        }
    }
}
