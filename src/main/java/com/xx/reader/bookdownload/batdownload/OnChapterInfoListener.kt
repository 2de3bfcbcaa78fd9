/*
 * Declares no methods, so implementing it requires nothing.
 */
package com.xx.reader.bookdownload.batdownload

interface OnChapterInfoListener {
}
