package com.qq.reader.module.bookshelf.sub.category;

/**
 * Declares no fields or methods.
 */
public class CategoryIndexListItem {}
