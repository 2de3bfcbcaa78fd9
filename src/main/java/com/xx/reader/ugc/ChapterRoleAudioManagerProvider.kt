/*
 * Function object that builds a new ChapterRoleAudioManager on every call.
 */
package com.xx.reader.ugc

import com.xx.reader.ugc.role.ChapterRoleAudioManager

internal object ChapterRoleAudioManagerProvider : () -> ChapterRoleAudioManager {
    override fun invoke(): ChapterRoleAudioManager {
        return ChapterRoleAudioManager()
    }

}
