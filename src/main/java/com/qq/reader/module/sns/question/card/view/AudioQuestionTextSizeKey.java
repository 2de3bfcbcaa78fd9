/*
 * An empty class with no fields or methods.
 */
package com.qq.reader.module.sns.question.card.view;

public class AudioQuestionTextSizeKey {
}
