/*
 * Keeps the chapter ids from the last refresh and a queue of recommend books. refresh replaces
 * both, and rotateBooks cycles the queue so that repeated calls hand out different books.
 */
package com.xx.reader.read.ui.line.chapterEndRecommend

import com.xx.reader.api.bean.ChapterEndRecommendInfo
import com.xx.reader.api.bean.ChapterEndRecommendInfo.RecommendBookItem
import java.util.ArrayDeque
import kotlin.random.Random

/**
 * 管理章尾推荐开关和内容
 */
class ChapterEndRecommendManager {
    /**
     * Exposed through ccidList as a read-only view of this same list, so readers see later
     * refreshes.
     */
    private val _ccidList = mutableListOf<Long>()
    val ccidList: List<Long>
        get() = _ccidList

    private val bookQueue: ArrayDeque<RecommendBookItem> = ArrayDeque()

    /**
     * Example: queue A,B,C,D with size 3 returns A,B,C and leaves D,A,B,C. If size exceeds the
     * queue length, every book is returned once.
     */
    fun rotateBooks(size: Int): List<RecommendBookItem> {
        val rotated = mutableListOf<RecommendBookItem>()
        repeat(size) {
            if (bookQueue.isEmpty()) return@repeat
            bookQueue.pollFirst()?.let {
                rotated.add(it)
            }
        }
        return rotated.onEach {
            bookQueue.addLast(it)
        }
    }

    fun refresh(data: ChapterEndRecommendInfo?) {
        _ccidList.clear()
        bookQueue.clear()
        data?.ccidList?.let {
            _ccidList.addAll(it)
        }
        // Seeding with the current time makes each refresh put the books at the head or tail
        // differently, giving a shuffled order.
        val random = Random(System.currentTimeMillis())
        data?.bookList?.forEach {
            val shouldAddToHead = random.nextBoolean() // 随机决定从头部还是尾部添加
            if (shouldAddToHead) {
                bookQueue.addFirst(it) // 从头部添加
            } else {
                bookQueue.addLast(it) // 从尾部添加
            }
        }
    }

}
