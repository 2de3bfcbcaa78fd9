/*
 * Declares an empty public class with no fields or methods.
 */
package com.qq.reader.widget.cloudtag;

public class Texture {
}
