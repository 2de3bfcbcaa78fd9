/*
 * Implements Buy_Rec3NBookCard.IPayTask without adding any members.
 */
package com.qq.reader.module.bookstore.secondpage.card;

class Vertical3BooksEmptyPayTask implements Buy_Rec3NBookCard.IPayTask {
}
