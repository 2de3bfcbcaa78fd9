/*
 * Implements FeedbackClickListener with an empty body, adding no behaviour.
 */
package com.qq.reader.ad.view

import com.qq.reader.ad.listener.FeedbackClickListener

class InitViewFeedbackListener : FeedbackClickListener {

}
