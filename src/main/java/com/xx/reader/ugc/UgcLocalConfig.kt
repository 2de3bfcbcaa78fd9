package com.xx.reader.ugc

import com.ixlefen.component.kvstorage.KVStorage

//点评区帖子localconfig

class UgcLocalConfig : KVStorage(){

    /**
     * The companion is named INSTANCE, the name the Java callers reach it by. Every flag lives in
     * the "xx_ugc_local_config" store and reads false until it has been saved.
     */
    companion object INSTANCE {
        private const val SP_NAME = "xx_ugc_local_config"
        private const val KEY_FANS_HINT_CLICKED = "fans_hint_clicked"
        private const val KEY_NEW_TAG_HINT_SHOWN = "new_tag_hint_shown"

        /** 书迷榜入口的提示气泡是否已点击 */
        @JvmStatic
        fun isFansHintClicked(): Boolean = getStorage(SP_NAME).getBoolean(KEY_FANS_HINT_CLICKED, false)

        @JvmStatic
        fun setFansHintClicked(clicked: Boolean) {
            saveEditor(getEditor(SP_NAME).putBoolean(KEY_FANS_HINT_CLICKED, clicked), false)
        }

        /** 书评列表新标签提示是否已展示 */
        @JvmStatic
        fun isNewTagHintShown(): Boolean = getStorage(SP_NAME).getBoolean(KEY_NEW_TAG_HINT_SHOWN, false)

        @JvmStatic
        fun setNewTagHintShown(shown: Boolean) {
            saveEditor(getEditor(SP_NAME).putBoolean(KEY_NEW_TAG_HINT_SHOWN, shown), false)
        }
    }


}
