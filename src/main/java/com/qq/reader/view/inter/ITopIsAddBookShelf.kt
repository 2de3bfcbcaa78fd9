/*
 * Empty marker interface with no members.
 */
package com.qq.reader.view.inter

interface ITopIsAddBookShelf {
}
