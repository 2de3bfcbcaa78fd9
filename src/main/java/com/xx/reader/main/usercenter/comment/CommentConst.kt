/*
 * Declares an empty class with no members.
 */
package com.xx.reader.main.usercenter.comment

class CommentConst
