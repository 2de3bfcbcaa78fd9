/*
 * Declares an empty interface with no methods, so implementers need to provide nothing.
 */
package com.qq.reader.module.sns.reply.listener;

public interface ICommentCardClickListener {
}
