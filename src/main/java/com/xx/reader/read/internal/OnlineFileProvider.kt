/*
 * Gives the engine an online file URL by asking the content service for a coupon code for the book
 * and chapter. The file offset and the online flag are not used.
 */
package com.xx.reader.read.internal

import com.qq.reader.component.logger.Logger
import com.xx.reader.read.ReaderModule
import com.ixlefen.reader.engine.fileparse.IOnlineFileProvider

object OnlineFileProvider:IOnlineFileProvider {

   override fun getFileUrl(
       chapterId: Long,
       fileOffset: Long,
       bookId: String?,
       isOnline: Boolean
   ): String {
      Logger.d("OnlineFileProvider","bookId is $bookId")
      // A non-null bookId must parse as a Long, or toLong throws; a null service or result gives
      // an empty string.
      return ReaderModule.contentService?.getCouponCode(bookId?.toLong(),chapterId)?:""
   }
}
