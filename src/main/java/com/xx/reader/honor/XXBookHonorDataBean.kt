/*
 * Pairs a book's info with its medal data; either may be null.
 */
package com.xx.reader.honor

import com.xx.reader.common.IgnoreProguard
import com.xx.reader.main.bookstore.bean.BookInfoBean

class XXBookHonorDataBean constructor(
    var bookInfo: BookInfoBean?,
    var medal: MedalBean?
): IgnoreProguard()
