/*
 * Runs a preload, then calls the given lambda when it finishes.
 */
package com.xx.reader.paracomment.reply

//预加载，完成后回调 onPreLoadDone
interface IPreLoad {
    fun preLoad(onPreLoadDone:()->Unit)
}
