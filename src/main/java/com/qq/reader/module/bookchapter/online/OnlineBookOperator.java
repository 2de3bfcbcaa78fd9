package com.qq.reader.module.bookchapter.online;

/**
 * Works on the chapter list of one online book (the batch-download panel's total controller hands it out; the chapter
 * cache verifier and the local chapter handle, still out, create it from the book's online tag and parse its chapters).
 */
public class OnlineBookOperator {
}
