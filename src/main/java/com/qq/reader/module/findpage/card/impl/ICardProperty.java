/*
 * Contract for a card property that exposes its value as a string.
 */
package com.qq.reader.module.findpage.card.impl;

public interface ICardProperty {
    public String getPropertyValue();
}
