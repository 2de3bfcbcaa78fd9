/*
 * Declares an empty interface with no members in the chapter package.
 */
package com.xx.reader.chapter

interface IReadPageDirectoryCallBack
