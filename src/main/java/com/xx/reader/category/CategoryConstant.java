/*
 * Declares an empty interface with no constants or methods.
 */
package com.xx.reader.category;

public interface CategoryConstant {

}
