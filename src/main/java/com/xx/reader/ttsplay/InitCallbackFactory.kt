/*
 * Each invocation returns a new InitCallbackImpl; no instance is cached.
 */
package com.xx.reader.ttsplay

internal object InitCallbackFactory : () -> InitCallbackImpl {
    override fun invoke(): InitCallbackImpl {
        return InitCallbackImpl()
    }
}
