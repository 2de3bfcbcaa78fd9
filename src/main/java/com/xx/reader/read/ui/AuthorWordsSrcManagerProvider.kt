/*
 * Function object that builds a new AuthorWordsSrcManager(true, false) on every invoke call.
 */
package com.xx.reader.read.ui

import com.xx.reader.read.internal.fileparse.authorwords.AuthorWordsSrcManager

internal object AuthorWordsSrcManagerProvider : () -> AuthorWordsSrcManager {
    override fun invoke(): AuthorWordsSrcManager {
        return AuthorWordsSrcManager(true, false)
    }
}
