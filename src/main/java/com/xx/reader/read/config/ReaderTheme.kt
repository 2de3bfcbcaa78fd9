/*
 * Defines reader themes as an id, a name, a style resource and optional light and dark preview
 * images, with six built-in themes (ids 0 to 5) held in the companion. resolveTheme turns a stored
 * id back into a theme, and ReaderConfig.readerTheme relies on it when reading its setting.
 */
package com.xx.reader.read.config

import com.xx.reader.read.R

/**
 * 阅读器主题定义
 */
class ReaderTheme(
    val id: Int,
    val themeName: String,
    val styleRes: Int,
    /** 预览图资源 id */
    val previewRes: Int? = null,
    /** 深色预览图资源 id */
    val darkPreviewRes: Int? = null,
){

    companion object {
        val basic = ReaderTheme(0, "basic", R.style.Theme_BASIC)
        val cornSilk = ReaderTheme(1, "corn_silk", R.style.Theme_CORN_SILK)
        val graniteGreen = ReaderTheme(2, "granite_green", R.style.Theme_GRANITE_GREEN)
        val fiberPaper = ReaderTheme(3, "fiber_paper", R.style.Theme_FIBER_PAPER, R.drawable.theme_fiber, R.drawable.theme_fiber_dark)
        val antiquePaper = ReaderTheme(4, "antique_paper", R.style.Theme_ANTIQUE_PAPER, R.drawable.theme_antique, R.drawable.theme_antique_dark)
        val shadow = ReaderTheme(5, "shadow", R.style.Theme_SHADOW, R.drawable.theme_shadow, R.drawable.theme_shadow_dark)

        /** 判断给定的主题 ID 是否是内置主题 */
        fun isBuiltinId(id: Int?): Boolean {
            // Null or any id outside 0 to 5 gives false.
            return when (id) {
                basic.id,
                cornSilk.id,
                graniteGreen.id,
                fiberPaper.id,
                antiquePaper.id,
                shadow.id -> true
                else -> false
            }
        }

        /** 根据 ID 查找内置主题；未匹配时尝试作为动态主题 ID */
        fun resolveTheme(id: Int?): ReaderTheme {
            // Built-in ids return the shared instances. Any other non-negative id gets a dynamic
            // theme with the DYNAMIC style and no preview images, so 9 becomes a dynamic theme
            // with id 9. Null or a negative id falls back to basic.
            return when (id) {
                basic.id -> basic
                cornSilk.id -> cornSilk
                fiberPaper.id -> fiberPaper
                graniteGreen.id -> graniteGreen
                antiquePaper.id -> antiquePaper
                shadow.id -> shadow
                else -> if (id != null && id >= 0) {
                    // Built anew on each call, so two results for the same dynamic id are not the
                    // same object.
                    ReaderTheme(
                        id = id,
                        themeName = "dynamic",
                        styleRes = R.style.Theme_DYNAMIC
                    )
                } else {
                    basic
                }
            }
        }
    }
}
