/*
 * Declares no members of its own; all behavior comes from BaseUIModelAdapter.
 */
package com.qq.reader.module.bookstore.qnative.card.adapter;

public class WindVaneBigViewModelByWindVaneBookItemAdapter extends BaseUIModelAdapter {
}
