/*
 * Defines the bookshelf sort orders (latest read, added or updated), each with an integer code.
 */
package com.xx.reader.bookshelf

/**
 *  书籍排序类型
 *
 * */
enum class SortBy(val value:Int) {
    LATEST_READ(0),LATEST_ADD(1),LATEST_UPDATE(2);
    companion object{

        /**
         *
         * 根据传入的value返回对应的SortBy枚举
         *
         * */
        @JvmStatic
        fun typeOf(value:Int?):SortBy{
            // Null and unknown codes fall back to LATEST_READ, so typeOf(7) gives LATEST_READ.
            return when(value){
                0-> LATEST_READ
                1-> LATEST_ADD
                2-> LATEST_UPDATE
                else-> LATEST_READ
            }

        }
    }
}
