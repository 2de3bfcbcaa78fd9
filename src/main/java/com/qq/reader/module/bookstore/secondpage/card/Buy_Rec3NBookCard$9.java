package com.qq.reader.module.bookstore.secondpage.card;

/**
 * Implements IPayTask, which declares no methods, so the body stays empty.
 */
class Buy_Rec3NBookCard$9 implements Buy_Rec3NBookCard.IPayTask
{
}
