/*
 * Keeps an index of image-prop wrappers by type and uses it to decide which picture spec to
 * request and whether to show a hint about spending a prop. Assigning wrappers rebuilds the index,
 * and every query goes through it.
 */
package com.xx.reader.virtualcharacter.ui.create

import android.view.View
import android.widget.TextView
import com.xx.reader.virtualcharacter.ui.create.model.bean.ImagePropWrapper
import com.xx.reader.virtualcharacter.ui.create.model.bean.PicSpec

class ImagePropHelper {

    /**
     * Rebuilt on every assignment to wrappers; if two wrappers share a type, the later one wins,
     * and a null type is stored under key 0.
     */
    private val wrapperByType: HashMap<Int, ImagePropWrapper> = HashMap()

    var wrappers: List<ImagePropWrapper>? = null
        get() = field
        set(value) {
            field = value
            wrapperByType.clear()
            value?.forEach {
                wrapperByType[it.type ?: 0] = it
            }
        }


    /**
     * Returns false when there are no wrappers or no wrapper exists for the type.
     */
    private fun hasPrivilege(type: Int): Boolean {
        if (!hasWrappers()) return false
        val wrapper = wrapperByType[type]
        return wrapper?.existPrivilege() ?: false
    }

    fun hasWrappers(): Boolean {
        return !wrappers.isNullOrEmpty()
    }

    /**
     * HD is chosen only when the HD item has a prop and the common item does not. For example,
     * hd=true and common=false gives HD, while hd=true and common=true gives COMMON.
     */
    fun resolvePicSpec(): Int {
        if (wrappers.isNullOrEmpty()) return PicSpec.COMMON.value
        val hd = wrapperByType[PicSpec.HD.value]?.item?.haveProp() ?: false
        val common = wrapperByType[PicSpec.COMMON.value]?.item?.haveProp() ?: false
        return when {
            hd && common -> PicSpec.COMMON.value  // 都有道具，用普通
            !hd && !common -> PicSpec.COMMON.value  // 都没道具，用普通
            hd -> PicSpec.HD.value  // 只有高清有道具，用高清
            common -> PicSpec.COMMON.value  // 只有普通有道具，用普通
            else -> PicSpec.COMMON.value
        }
    }

    fun getWrapper(type: Int): ImagePropWrapper? {
        if (!hasWrappers()) return null
        return wrapperByType[type]
    }

    /**
     * The checks run in order and the first match hides the view. The hint shows only when
     * hideGone is false, wrappers exist, the type lacks the privilege and the item title is
     * non-empty.
     */
    fun bindTipText(text: TextView, type: Int, hideGone: Boolean) {
        val wrapper = getWrapper(type)
        val title = wrapper?.item?.title
        when {
            hideGone -> text.visibility = View.GONE
            !hasWrappers() -> text.visibility = View.GONE
            hasPrivilege(type) -> text.visibility = View.GONE
            title.isNullOrEmpty() -> text.visibility = View.GONE
            else -> {
                text.visibility = View.VISIBLE
                text.text = "将消耗1个$title"
            }
        }
    }
}
