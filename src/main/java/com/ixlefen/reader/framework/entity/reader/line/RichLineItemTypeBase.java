/*
 * Empty class with no members or behavior of its own.
 */
package com.ixlefen.reader.framework.entity.reader.line;

public class RichLineItemTypeBase {
}
