/*
 * Shows a gold voice entry that cannot be played, with the whole layer drawn at 40% opacity and a
 * lock icon picked from a status code.
 */
package com.xx.reader.ugc.role.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.qq.reader.statistics.hook.view.HookRelativeLayout
import com.xx.reader.R

class UnPlayableGoldVoiceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : HookRelativeLayout(context, attrs, defStyle) {
    private var lockImageView: ImageView? = null

    init {
        View.inflate(context, R.layout.view_unplayable_gold_voice, this)
        lockImageView = findViewById(R.id.iv_lock_status)
        this.alpha = 0.4f // 整层透明度
    }

    fun setLockStatus(status : Int){
        // Statuses 3, 5 and 7 show the official-unlock icon; every other value, including 4, 6 and
        // 8, shows the plain lock.
        if (status == 3 || status == 5 || status == 7) {
            lockImageView?.setImageResource(R.drawable.ic_voice_status_unlock_by_official)
        } else {
            lockImageView?.setImageResource(R.drawable.ic_voice_lock)
        }
    }

    companion object {
    }
}
