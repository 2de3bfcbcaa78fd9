/*
 * Declares an interface with no methods, so implementing it adds no behavior.
 */
package com.qq.reader.module.sns.question.card;

public interface IAudioDataProvider {
}
