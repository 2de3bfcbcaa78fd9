/*
 * Exposes nullable reader display settings; null means the implementer supplies no value.
 */
package com.xx.reader.read.config

interface IReaderConfigCompat {

    val readerTheme: ReaderTheme?

    val keepScreenOn: Boolean?

    val fontSize: Int?

    val lineSpacing: LineSpacing?

    val pageMargin: Int?

    val textSize: Int?

}
