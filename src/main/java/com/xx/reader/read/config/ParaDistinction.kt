/*
 * Two paragraph separation styles, each with stored value, name and id.
 */
package com.xx.reader.read.config

/**
 * 段落区分方式
 */
enum class ParaDistinction(val value: Int, val mName: String, val did: String) {
    FirstLineIndent(0, "首行缩进", "indent"),
    ParagraphSpacing(1, "段落间距", "paragraph_spacing")
}
