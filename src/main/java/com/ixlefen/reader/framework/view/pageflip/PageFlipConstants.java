/*
 * Declares an empty class with no fields, methods or constants.
 */
package com.ixlefen.reader.framework.view.pageflip;

public class PageFlipConstants {
}
