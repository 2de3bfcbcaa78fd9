package com.qq.reader.common.charge.voucher.model;

import com.qq.reader.common.charge.voucher.entity.VoucherDetail;

/**
 * The vouchers a pay page (a chapter's or a batch purchase's) offers: the voucher detail of the
 * balance (total, usable, the list and its comment) as the pay page carries it.
 */
public class PayReward extends VoucherDetail {
}
