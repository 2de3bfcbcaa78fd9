/*
 * Puts an in-memory map, one per instance, in front of ChapterRoleAudioDBHelper, keyed by book and
 * chapter ids. Reads check the map first, fall back to the database, and cache the result even
 * when it is null. Saves always update the map and write through to the database only for non-null
 * info.
 */
package com.xx.reader.ugc.role

import android.os.Looper
import com.qq.reader.component.logger.Logger
import com.xx.reader.api.bean.role.ChapterRoleAudioInfo
import java.util.Collections
import java.util.HashMap

class ChapterRoleAudioManager {
    private val cache: MutableMap<String, ChapterRoleAudioInfo?> = Collections.synchronizedMap(HashMap())
    /**
     * For example, ids 12 and 3 give "12-3". A null id becomes empty text, so a null chapter gives
     * "12-" and two nulls give "-".
     */
    private fun buildKey(bId: Long?, cId: Long?) = "${bId?.toString() ?: ""}-${cId?.toString() ?: ""}"

    fun getRoleAudioInfo(bId: Long?, cId: Long?): ChapterRoleAudioInfo? {
        val key = buildKey(bId, cId)
        Logger.i(TAG, "get() key:$key isMainThread:${Thread.currentThread() == Looper.getMainLooper().thread}")
        // containsKey is used instead of a null check so that a cached null is not queried from
        // the database again.
        return if (cache.containsKey(key)) {
            cache[key]
        } else {
            val result = ChapterRoleAudioDBHelper.getChapterRoleAudio(key)
            cache[key] = result
            result
        }
    }

    fun saveRoleAudioInfo(bId: Long?, cId: Long?, chapterRoleAudioInfo: ChapterRoleAudioInfo?) {
        val key = buildKey(bId, cId)
        // Saving null caches null, which hides any stored row for this key from this instance
        // without deleting the row.
        cache[key] = chapterRoleAudioInfo
        Logger.i(
            TAG, "save() key:$key" +
                    " isMainThread:${Thread.currentThread() == Looper.getMainLooper().thread} " +
                    "roleAudioList.size:${chapterRoleAudioInfo?.roleAudioList?.size ?: 0}"
        )
        chapterRoleAudioInfo?.let {
            ChapterRoleAudioDBHelper.saveChapterRoleAudio(key, it)
        }
    }

    private companion object {
        const val TAG = "ChapterRoleAudioManager"
    }
}
