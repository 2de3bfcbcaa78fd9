/*
 * Callback handed the next AudioData; returns a boolean and may throw.
 */
package com.qq.reader.module.sns.question.card;

import com.qq.reader.module.sns.question.data.AudioData;

public interface IOnCardStatusChange {
    boolean onCardStatusChange(AudioData nextAudio) throws Exception;
}
