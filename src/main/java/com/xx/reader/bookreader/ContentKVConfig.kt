/*
 * Persists per-user reading state in the "content_kv_config" store. The chase-update upload time
 * is keyed per logged-in user and per book, while the last read or listened book id is one global
 * value.
 */
package com.xx.reader.bookreader

import com.qq.reader.login.client.api.define.LoginManager
import com.ixlefen.component.kvstorage.KVStorage

/**
 * 正文关联配置
 */
object ContentKVConfig : KVStorage() {

    private const val storeName = "content_kv_config"

    /**
     * 最后一次追更信息上传时间
     */
    private const val lastUploadChaseUpdateTimeKey = "key_of_last_upload_chase_update_time"

    /**
     * 获取最后一次追更信息上传时间
     */
    fun getLastUploadChaseUpdateTime(bookId: String?): Long {
        // The key is the constant prefix plus the login user's getLoginApi() value plus bookId; a
        // null bookId is appended as the text "null".
        val loginApiWithBookKey = LoginManager.getLoginUser().getLoginApi() + bookId
        // Returns 0 when no time was ever stored for this user and book.
        return getSharedPreferences(storeName).getLong(lastUploadChaseUpdateTimeKey + loginApiWithBookKey, 0)
    }

    /**
     * 设置最后一次追更信息上传时间
     */
    fun setLastUploadChaseUpdateTime(bookId: String?, time: Long) {
        val loginApiWithBookKey = LoginManager.getLoginUser().getLoginApi() + bookId
        commit(getEditor(storeName).putLong(lastUploadChaseUpdateTimeKey + loginApiWithBookKey, time))
    }

    /**
     * 最后阅读或者听书的书籍id
     */
    private const val lastReadOrTtsBookIdKey = "key_of_last_read_or_tts_bookid"

    /**
     * 获取最后阅读或者听书的书籍id
     */
    fun getLastReadOrTtsBookId(): String? {
        // Returns "" when nothing has been stored yet.
        return getSharedPreferences(storeName).getString(lastReadOrTtsBookIdKey, "")
    }

    /**
     * 设置最后阅读或者听书的书籍id
     */
    fun setLastReadOrTtsBookId(bookId: String?) {
        commit(getEditor(storeName).putString(lastReadOrTtsBookIdKey, bookId))
    }
}
