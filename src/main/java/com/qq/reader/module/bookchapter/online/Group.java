/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.qq.reader.module.bookchapter.online;

class Group {
}
