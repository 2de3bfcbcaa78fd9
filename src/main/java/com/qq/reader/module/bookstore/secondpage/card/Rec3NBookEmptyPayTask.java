/*
 * Implements IPayTask from Buy_Rec3NBookCard, which declares no methods.
 */
package com.qq.reader.module.bookstore.secondpage.card;

class Rec3NBookEmptyPayTask implements Buy_Rec3NBookCard.IPayTask
{
}
