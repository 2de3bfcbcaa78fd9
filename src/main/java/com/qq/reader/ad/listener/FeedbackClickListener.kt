/*
 * Declares a listener interface with no members, so implementing it requires no methods.
 */
package com.qq.reader.ad.listener

interface FeedbackClickListener
