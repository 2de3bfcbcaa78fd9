/*
 * Describes one catalogue entry, which may be a volume, a real chapter or a parent directory,
 * along with its pricing and the user's purchase status. The nested enums give names to the raw
 * integer codes. The is-methods compare the nullable fields against those enum values, so a null
 * or unlisted code makes every such check return false.
 */
package com.xx.reader.api.bean

import java.io.Serializable

class ChapterInfo : Serializable {

    var ccid: Long? = 0

    /**
     * 章节类型 :
     * 0: 分卷
     * 1: 实际的章节
     * 2: 父目录
     */
    var type: Int? = 0
    var seq: Int? = 0
    var cvid: Long? = 0

    var chapters: Int? = 0 // 该分卷对应的章节数

    /**
     * 0: 非实际内容的分卷
     * 1: 实际内容的分卷
     */
    var volumeType: Int? = 0

    /**
     * 章节类型：
     * -1: 免费章节
     * 1: 收费章节
     * 2：点赞章节
     * 3：编辑推荐章节
     * 5：无需翻译章节
     * 6：额外章节
     */
    var chapterType: Int? = 0

    /**
     * 章节字数
     */
    var wordCount: String? = null

    /**
     * 章节名称
     */
    var title: String? = null

    /**
     * 更新时间
     */
    var updateTime: String? = null

    /**
     * 发布时间
     */
    var publishTime: String? = null
    var uuid: String? = null
    var price: Int? = 0
    var actualPrice: Int? = 0
    var md5: String? = null

    /**
     *  -1.免费章节
     *  1.未购买章节
     *  2.已购买章节
     */
    var userChapterStatus: Int? = 0
    var extra48Desc: String? = null  //延迟更新引导
    var publish48hourChapter: Boolean? = false //延迟更新引导

    /**
     * Values mirror the chapterType codes listed above; code 4 has no entry.
     */
    enum class ChapterType(val value: Int) {
        FREE(-1),
        NEED_PAY(1),
        TESTIMONIALS(2),
        EDITOR_RECOMMAND(3),
        NO_TRANSLATE_ROW(5),
        EXTRA_CHAPTER(6);

    }

    enum class Type(val value: Int) {

        VOLUME(0),
        CHAPTER(1),

        PARENT_DIR(2)
    }

    enum class VolumeType(val value: Int) {
        BOOK_RELATED(0),
        REAL_CONTENT(1)
    }

    enum class UserChapterStatus(val value: Int) {
        FREE(-1),
        NOT_PAY(1),
        PAYED(2)

    }

    /**
     * True only when type is 1; a volume with type 0 or a parent directory with type 2 returns
     * false.
     */
    fun isActualChapter(): Boolean {
        return type != null && type == Type.CHAPTER.value
    }

    /**
     * Needs both type 0 and volumeType 1; a volume with volumeType 0 satisfies isBookRelatedVolume
     * instead, and a null volumeType satisfies neither.
     */
    fun isActualChapterVolume(): Boolean {
        return (type != null && type == Type.VOLUME.value)
                && (volumeType != null && volumeType == VolumeType.REAL_CONTENT.value)
    }

    fun isBookRelatedVolume(): Boolean {
        return (type != null && type == Type.VOLUME.value)
                && (volumeType != null && volumeType == VolumeType.BOOK_RELATED.value)
    }

    /**
     * isFree, isPayed and isNotPayed all read userChapterStatus, not chapterType, so they reflect
     * the user's purchase state; for example, status 2 makes only isPayed return true.
     */
    fun isFree(): Boolean {
        return userChapterStatus != null && userChapterStatus == UserChapterStatus.FREE.value
    }

    fun isPayed(): Boolean {
        return userChapterStatus != null && userChapterStatus == UserChapterStatus.PAYED.value
    }

    fun isNotPayed(): Boolean {
        return userChapterStatus != null && userChapterStatus == UserChapterStatus.NOT_PAY.value
    }

}
