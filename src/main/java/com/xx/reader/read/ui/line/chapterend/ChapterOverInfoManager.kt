/*
 * Holds the chapter-over info, role info and a dirty flag shared by the chapter-end line, its line
 * info and the adder, which read them at layout and bind time. Values come only from
 * loadFromConfig or the setters.
 */
package com.xx.reader.read.ui.line.chapterend

import com.google.gson.Gson
import com.xx.reader.api.bean.BookRolesInfo
import com.xx.reader.api.bean.ChapterOverInfo
import com.xx.reader.read.config.ReaderConfig

class ChapterOverInfoManager {
    private var overInfo: ChapterOverInfo? = null
    private var dirty: Boolean = false
    private var roleInfo: BookRolesInfo? = null

    fun getRoleInfo(): BookRolesInfo? {
        return roleInfo
    }

    /**
     * A null bookId leaves all state unchanged. Otherwise both values are replaced by whatever
     * Gson parses from the stored JSON.
     */
    fun loadFromConfig(bookId: Long?) {
        if (bookId != null) {
            overInfo = Gson().fromJson(
                ReaderConfig.getChapterEndInfo(bookId.toString()),
                ChapterOverInfo::class.java
            )
            roleInfo = Gson().fromJson(
                ReaderConfig.getInteractiveComment(bookId.toString()),
                BookRolesInfo::class.java
            )

        }
    }

    fun getOverInfo(): ChapterOverInfo? {
        return overInfo
    }

    fun isDirty(): Boolean {
        return dirty
    }

    fun setRoleInfo(roles: BookRolesInfo?) {
        roleInfo = roles
    }

    fun setOverInfo(info: ChapterOverInfo?) {
        overInfo = info
    }

    fun setDirty(b: Boolean) {
        dirty = b
    }


}
