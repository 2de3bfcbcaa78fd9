/*
 * Holds a role's dossier as three nullable sections: profile text entries, a character image and
 * voice clips. Each section carries its own unlockStatus and needPopularityValue. Only Audio is
 * Parcelable, so single clips can travel in Android intents or bundles. Audio's playStatus decides
 * what durationText returns. The status constants are private and are read through the companion's
 * getters.
 */
package com.xx.reader.api.bean.role

import android.os.Parcelable
import com.xx.reader.common.IgnoreProguard
import kotlinx.android.parcel.Parcelize

/**
 * Any of the three sections may be null, so callers must check each one before use.
 */
class RoleDocumentBean(
    var fileInfo: FileInfo?,
    var roleImg: RoleImg?,
    var roleAudio: RoleAudio?
) : IgnoreProguard() {
    /**
     * 档案信息
     */
    class FileInfo(
        var unlockStatus: Int?, var needPopularityValue: Int?,
        var infoList: List<Info>?, var extendInfoList: List<ExtendInfo>?
    ) : IgnoreProguard() {
        /**
         * extra is optional, and its type says whether roleInfoExtra carries the linked role's
         * icon, nickname and qurl.
         */
        class Info(var desc: String?, var text: String?, var extra: Extra?) : IgnoreProguard() {
            class Extra(var type: Int?, var roleInfoExtra: RoleInfoExtra?) : IgnoreProguard() {
                companion object {
                    /**
                     * This is the only extra type defined here.
                     */
                    const val EXTRA_TYPE_ROLE_INSTANCE = 1
                }

                class RoleInfoExtra(
                    var iconUrl: String?,
                    var nickname: String?,
                    var qurl: String?
                ) : IgnoreProguard()
            }
        }

        class ExtendInfo(var desc: String?, var text: String?) : IgnoreProguard()
    }

    /**
     * 人设图信息
     */
    class RoleImg(
        var unlockStatus: Int?,
        var needPopularityValue: Int?,
        var imgUrl: String?,
        var width: Int?,
        var height: Int?
    ) : IgnoreProguard()

    /**
     * 语音
     */
    class RoleAudio(
        var unlockStatus: Int,
        var needPopularityValue: Int,
        var audioList: List<Audio>?
    ) : IgnoreProguard() {

        @Parcelize
        class Audio(
            var text: String? = null,//语音片段的文案信息
            var qurl: String? = null,
            var audioUrl: String? = null,//播放信息
            var unlockStatus: Int = 0,//是否可以播放
            var unlockTime: Long = 0L,//解锁时间
            var likeCount: Int = 0,//点赞数
            var replyCount: Int = 0,//评论数
            var paraIndex: Int = 0,//段落index
            var cbid: String? = null,//书籍id
            var ccid: String? = null,//段落id
            var ugcId: String? = null,//ugc id
            var duration: String? = null,
            var selfLike: Boolean = false,
            var unAudioMsg: String? = null,
            var playStatus: Int = STATUS_NOT_START,//播放状态
            var needPopularityValue: Int = 0,//热度

            var avatar: String? = null,//演员头像
            var cv: String? = null,//演员名字
            var nickname: String? = null,//角色昵称
            var iconUrl: String? = null,
            var rolePageQurl: String? = null,
            var currentProgress: String? = null,

            var goldShareUrl: String? = null,
            var id: Long = 0L
        ) :
            IgnoreProguard(), Parcelable {
            /**
             * For example, a playStatus of 3 (paused) returns currentProgress, while any other
             * status, buffering included, returns the full duration.
             */
            val durationText: String?
                get() = if (playStatus == STATUS_PAUSED) currentProgress else duration

            companion object {
                const val UNLOCK = 1
                /**
                 * 下一级解锁倒计时
                 */
                const val LOCK_COUNT_DOWN = 2

                const val LOCK_NEED_MORE_POWER = 3

                /**
                 * These are the playStatus codes, and the default is STATUS_NOT_START.
                 */
                private const val STATUS_NOT_START = 1
                private const val STATUS_PLAYING = 2
                private const val STATUS_PAUSED = 3
                private const val STATUS_BUFFERING = 4

                /**
                 * These read-only getters expose the private codes without making them public
                 * constants.
                 */
                val statusNotStart: Int
                    get() = STATUS_NOT_START

                val statusPlaying: Int
                    get() = STATUS_PLAYING

                val statusPaused: Int
                    get() = STATUS_PAUSED

                val statusBuffering: Int
                    get() = STATUS_BUFFERING
            }
        }
    }
}
