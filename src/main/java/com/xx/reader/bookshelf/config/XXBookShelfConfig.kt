package com.xx.reader.bookshelf.config

import com.ixlefen.component.kvstorage.KVStorage

class XXBookShelfConfig : KVStorage() {

    companion object {
        /**
         * Both settings below live in this one storage file, so their keys must stay distinct.
         */
        private val KV_XX_BOOKSHELF_ALL_CONFIG = "xx_bookshelf_all_config"

        private val KEY_BOOKSHELF_SORT_MODE = "bookshelf_sort_mode_key"

        /**
         * Returns 0 when no sort mode has been stored yet.
         */
        fun getSortMode(): Int {
            return getPreferences(KV_XX_BOOKSHELF_ALL_CONFIG).getInt(
                KEY_BOOKSHELF_SORT_MODE,
                0
            )
        }

        fun setSortMode(mode: Int) {
            apply(getEditor(KV_XX_BOOKSHELF_ALL_CONFIG).putInt(KEY_BOOKSHELF_SORT_MODE, mode))
        }

        private val KEY_REWARD_ENTER_NAVIGATE = "xx_reward_enter_navigate"

        @JvmStatic
        fun isRewardEnterNavigate(): Boolean {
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
