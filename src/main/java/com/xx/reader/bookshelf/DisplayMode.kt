/*
 * Maps a stored integer to a grid or list display mode.
 */
package com.xx.reader.bookshelf

enum class DisplayMode(val value:Int) {
    GRID(0),LIST(1);

    companion object{
        fun fromValue(int: Int?):DisplayMode{
            // Only 0 yields GRID; null or any other value, such as 5, yields LIST.
            return if(int == 0){
                GRID
            } else{
                LIST
            }

        }
    }
}
