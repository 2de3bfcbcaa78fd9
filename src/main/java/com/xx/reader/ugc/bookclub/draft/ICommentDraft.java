/*
 * Declares an empty interface with no methods in the book-club draft package.
 */
package com.xx.reader.ugc.bookclub.draft;

public interface ICommentDraft {
}
