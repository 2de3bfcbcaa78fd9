/*
 * Implements the name-click callback with a constructor and callback that both do nothing.
 */
package com.qq.reader.module.sns.reply.util;

final class NoOpNameSpanClickListener implements ReplyUtil.OnNameSpanClickListener {
    NoOpNameSpanClickListener() {

    }

    @Override
    public void onNameClick(String nick, boolean isQDUser) {

    }
}
