/*
 * Places char index idx against a node's half-open span: 1 before it, -1 at or after its end, 0
 * inside.
 */
package com.ixlefen.baseutil

private class VisionIndexFunction(val idx: Int) : (EmojiUtil.Node) -> Int {
    override fun invoke(node: EmojiUtil.Node): Int {
        return when {
            idx < node.startIndex -> 1
            idx >= (node.startIndex + node.length) -> -1
            else -> 0
        }
    }
}
