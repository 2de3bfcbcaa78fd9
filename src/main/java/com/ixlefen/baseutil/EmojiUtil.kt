/*
 * Counts the clusters a string splits into when code points that display together are grouped,
 * such as pairs from 0x1F000–0x1F1FF, keycap and selector sequences, skin-tone modifiers and ZWJ
 * joins. countEmojis hands the string to a new StateMachine. The machine walks code points from
 * left to right and appends each one to the current InnerNode. It moves a node into its cluster
 * list when the state shows the cluster is complete. The result is the number of stored nodes, so
 * each plain character counts as one.
 */
package com.ixlefen.baseutil

/**
 * Emoji个数相关统计
 */
object EmojiUtil {
    /**
     * 返回字符串按 Emoji 切分后的字符个数
     */
    fun countEmojis(str: CharSequence): Int {
        // A new machine is needed for each call, because offset, state and clusters are never
        // reset after a scan.
        val scanner = StateMachine()
        scanner.scan(str)
        return scanner.clusterCount
    }

    /**
     * The state constants are bit patterns: ST_EMOJI (0x101) and ST_VARIATION (0x1001) share bit
     * 0x1 with ST_SYMBOL, which the mask test in scan relies on.
     */
    private class StateMachine {
        /**
         * Holds the code points that extend the preceding cluster: FE0E, FE0F, 20E3, the tag range
         * E0020–E007F and the five skin-tone modifiers.
         */
        private val variationSelectors = setOf(0xFE0E, 0xFE0F, 0x20E3) + tagRange + skinToneModifiers
        private val clusters = mutableListOf<InnerNode>()
        /**
         * Holds the node being built; its startIndex is the char offset where it began.
         */
        private var currentNode = InnerNode(0)
        private var codePoint: Int = 0
        /**
         * Counts chars, not code points, so a surrogate pair moves it by 2.
         */
        private var offset = 0
        private var state: Int = 0

        val clusterCount: Int
            get() = clusters.size


        /**
         * Some branches flush without appending and leave offset unchanged, so the same code point
         * is read again from ST_INIT. Every ST_INIT branch appends, so the loop always advances.
         * For example, '1' FE0F 20E3 moves through ST_KEY, ST_VARIATION and ST_VARIATION and
         * becomes one cluster of three code points.
         */
        fun scan(str: CharSequence, limit: Int = str.length) {
            while (offset < str.length) {
                val cp = Character.codePointAt(str, offset).also { this.codePoint = it }
                when {
                    // After a ZWJ, only a symbol-range code point continues the cluster. Otherwise
                    // the ZWJ is taken back out and the cluster closes, so the ZWJ is read again
                    // and forms a cluster of its own.
                    state == ST_EMOJI_ZWJ -> if (isSymbolCodePoint(cp)) {
                        state = ST_SYMBOL
                        appendCodePoint()
                    } else {
                        removeLastCodePoint()
                        flushNode()
                    }
                    // This test must come before the mask branch, because 0x101 has bit 0x1 set. A
                    // second code point from 0x1F000–0x1F1FF closes a two-code-point cluster;
                    // anything else closes the single one and is read again.
                    state == ST_EMOJI -> if (isEmojiCodePoint(cp)) {
                        appendCodePoint()
                        markEmoji()
                        flushNode()
                    } else {
                        markEmoji()
                        flushNode()
                    }
                    // A keycap or arrow base joins only a following selector; otherwise it is
                    // stored alone without the emoji mark.
                    state == ST_KEY -> if (cp in variationSelectors) {
                        state = ST_VARIATION
                        appendCodePoint()
                    } else {
                        flushNode()
                    }
                    (state and ST_SYMBOL) != 0x0 -> when {
                        // This branch is reached in ST_SYMBOL and ST_VARIATION. For example,
                        // 0x1F468, 0x200D, 0x1F469 moves through SYMBOL, ZWJ and SYMBOL and, at
                        // the end of input, becomes one cluster marked as emoji.
                        cp == 0x200d -> {
                            state = ST_EMOJI_ZWJ
                            appendCodePoint()
                        }
                        cp in variationSelectors -> {
                            state = ST_VARIATION
                            appendCodePoint()
                        }
                        else -> {
                            markEmoji()
                            flushNode()
                        }
                    }
                    else -> when {
                        // From ST_INIT the tests run in this order. The range 0..0x39 covers ASCII
                        // digits, '#' and '*'. A code point that matches none of the tests becomes
                        // a one-code-point cluster.
                        isEmojiCodePoint(cp) -> {
                            state = ST_EMOJI
                            appendCodePoint()
                        }
                        isKeycapOrArrow(codePoint) -> {
                            state = ST_KEY
                            appendCodePoint()
                        }
                        isSymbolCodePoint(codePoint) -> {
                            state = ST_SYMBOL
                            appendCodePoint()
                        }
                        else -> {
                            appendCodePoint()
                            flushNode()
                        }
                    }
                }
                // With the default limit this cannot stop the scan early: every cluster holds at
                // least one char before offset, so the count reaches str.length only after all
                // input is read.
                if (clusterCount >= limit) {
                    break
                }
            }

            // ST_INIT means the current node is empty, so nothing is pending; an empty input
            // returns here with a count of 0.
            if (state == ST_INIT) {
                return
            }

            // A pending ST_SYMBOL, ST_VARIATION or ST_EMOJI cluster is marked as emoji. ST_KEY and
            // ST_EMOJI_ZWJ clusters are stored unmarked, and a trailing ZWJ stays inside its
            // cluster.
            if ((state and ST_SYMBOL) != 0x0) {
                markEmoji()
            }

            flushNode()
        }

        private fun appendCodePoint() {
            currentNode.codePoint.add(codePoint)
            offset += Character.charCount(codePoint)
        }

        /**
         * This is called only in ST_EMOJI_ZWJ, where the last appended code point is the ZWJ;
         * moving offset back makes the ZWJ the next code point read.
         */
        private fun removeLastCodePoint() {
            val lastCodePoint = currentNode.codePoint.last()
            currentNode.codePoint.removeAt(currentNode.codePoint.lastIndex)
            offset -= Character.charCount(lastCodePoint)
        }

        /**
         * 标记当前节点为 Emoji 节点
         */
        private fun markEmoji() {
            currentNode.isEmoji = true
        }

        /**
         * 更改状态位并切换到下一个节点
         */
        private fun flushNode() {
            // The state resets even when the node is empty. The empty check keeps nodes without
            // code points out of the count, and the next node starts at the current offset.
            state = ST_INIT
            if (currentNode.codePoint.isNotEmpty()) {
                clusters.add(currentNode)
                currentNode = InnerNode(offset)
            }
        }

        /**
         * 判断 [codePoint] 是否可能为 Emoji 符号
         */
        private fun isEmojiCodePoint(codePoint: Int) =
            codePoint in 0x1f000 until 0x1f200

        /**
         * 判断 [codePoint] 是否为可能显示为 Emoji 的符号
         */
        private fun isSymbolCodePoint(codePoint: Int) =
            codePoint in 0x1f200 until 0x20000
                    || codePoint in 0x231a until 0x2400
                    || codePoint in 0x2460 until 0x2500
                    || codePoint in 0x2500 until 0x3000
                    || codePoint in 0x3200 until 0x3300
                    || isLegacySymbol(codePoint)

        /**
         * 判断 [codePoint] 是否为旧式符号
         */
        private fun isLegacySymbol(codePoint: Int) =
            codePoint == 0x3030 || codePoint == 0xA9 || codePoint == 0xAE || codePoint == 0x2122

        /**
         * 判断 [code] 是否为键帽类型 Emoji 或箭头类型 Emoji
         */
        private fun isKeycapOrArrow(code: Int) =
            code in 0..0x39 || code in 0x2190 until 0x2200

        /**
         * 标记状态的掩码
         */
        companion object {
            private val tagRange = 0xE0020..0xE007F
            private val skinToneModifiers = setOf(0x1F3FB, 0x1F3FC, 0x1F3FD, 0x1F3FE, 0x1F3FF)

            // 初始状态
            private const val ST_INIT = 0x0

            // 可能为 Emoji 的符号
            private const val ST_SYMBOL = 0x1

            // Emoji 符号
            private const val ST_EMOJI = 0x101

            // ZWJ 连接符之后
            private const val ST_EMOJI_ZWJ = 0x10000

            // 键帽 Emoji 或箭头 Emoji
            private const val ST_KEY = 0x10

            // 变体选择符之后
            private const val ST_VARIATION = 0x1001
        }
    }

    /**
     * Equality and hashing cover startIndex, length, isEmoji and codePoints. codePoints is
     * lateinit, so toString, equals and hashCode throw until it has been assigned.
     */
    class Node {
        var startIndex = 0
            private set
        var length = 0
            private set
        private var isEmoji = false
        private lateinit var codePoints: List<Int>

        override fun toString(): String {
            return "Node(startIndex=$startIndex, length=$length, " +
                    "isEmoji=$isEmoji, " +
                    "codePoint=${codePoints.joinToString { Integer.toHexString(it) }})"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Node) return false

            if (startIndex != other.startIndex) return false
            if (length != other.length) return false
            if (isEmoji != other.isEmoji) return false
            if (codePoints != other.codePoints) return false

            return true
        }

        override fun hashCode(): Int {
            var result = startIndex
            result = 31 * result + length
            result = 31 * result + (if (isEmoji) 1 else 0)
            result = 31 * result + codePoints.hashCode()
            return result
        }

    }

    /**
     * This is the cluster being built; as a data class, its equality compares startIndex, isEmoji
     * and the contents of the code-point list.
     */
    private data class InnerNode(
        val startIndex: Int,
        var isEmoji: Boolean = false,
        val codePoint: MutableList<Int> = mutableListOf()
    ) {
        override fun toString(): String {
            return "InnerNode(startIndex=$startIndex, isEmoji=$isEmoji, codePoint=$codePoint)"
        }
    }
}
