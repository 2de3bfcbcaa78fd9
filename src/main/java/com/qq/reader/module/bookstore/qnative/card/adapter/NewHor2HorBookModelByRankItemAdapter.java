package com.qq.reader.module.bookstore.qnative.card.adapter;

/**
 * 横向拖动多本版块
 */
public class NewHor2HorBookModelByRankItemAdapter extends BaseUIModelAdapter {

}
