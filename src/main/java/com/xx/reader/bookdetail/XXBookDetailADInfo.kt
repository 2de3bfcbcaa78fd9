/*
 * Declares an empty class with no properties, constructor parameters or behaviour.
 */
package com.xx.reader.bookdetail

class XXBookDetailADInfo
