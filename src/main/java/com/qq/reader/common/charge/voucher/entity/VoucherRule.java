package com.qq.reader.common.charge.voucher.entity;

/**
 * 代金券对象
 */
public class VoucherRule {
}
