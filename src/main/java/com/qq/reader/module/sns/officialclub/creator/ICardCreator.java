/*
 * Empty interface declaring no methods, so implementing it adds no obligations.
 */
package com.qq.reader.module.sns.officialclub.creator;

public interface ICardCreator {
}
