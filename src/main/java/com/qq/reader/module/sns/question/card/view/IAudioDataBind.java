/*
 * A marker interface with no methods; both item views here implement it.
 */
package com.qq.reader.module.sns.question.card.view;

public interface IAudioDataBind {
}
