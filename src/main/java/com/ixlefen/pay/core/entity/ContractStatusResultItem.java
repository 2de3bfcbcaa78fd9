package com.ixlefen.pay.core.entity;

/** A monthly contract of the account and its state. */
public class ContractStatusResultItem extends PayResultItem {
}
