/*
 * Feedback states, each mapped to an Int value, with NONE as 0.
 */
package com.xx.reader.virtualcharacter.ui.data

enum class FeedbackType(val value: Int) {
    NONE(0),
    LIKE(1), //点赞
    DISLIKE(2) // 点踩
}
