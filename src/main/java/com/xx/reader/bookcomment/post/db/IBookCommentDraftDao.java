/*
 * An empty interface that BookCommentDraftDaoImpl implements; it declares no methods.
 */
package com.xx.reader.bookcomment.post.db;

public interface IBookCommentDraftDao {
}
