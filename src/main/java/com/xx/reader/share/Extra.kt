/*
 * Holds mutable, Parcelable fields: an activity id, support counts, status, progress, scores, user
 * name and avatar, text and share type. Integers default to 0 and nullable strings default to
 * empty.
 */
package com.xx.reader.share

import android.os.Parcelable
import com.xx.reader.common.IgnoreProguard
import kotlinx.android.parcel.Parcelize

@Parcelize
class Extra : IgnoreProguard(), Parcelable {
    var activityId = 0
    var supportsPeopleCount = 0
    var supportsStatus = 0
    /**
     * The nullable strings start empty rather than null, so a reader sees null only after null has
     * been assigned explicitly.
     */
    var supportsProgress: String? = ""
    var supportsMineScore = 0
    var supportsTotalScore = 0
    var supportsUser: String? = ""
    var supportsUserAvatar: String? = ""
    var supportActivityText: String? = ""
    var supportsShareType = 0


    override fun toString(): String {
        return "Extra(supportsPeopleCount=$supportsPeopleCount, supportsStatus=$supportsStatus, supportsProgress=$supportsProgress, supportsMineScore=$supportsMineScore, supportsTotalScore=$supportsTotalScore,supportsUser=${supportsUser}, supportsUserAvatar=${supportsUserAvatar}, supportActivityText=${supportActivityText}, supportsShareType=${supportsShareType})"
    }
}
