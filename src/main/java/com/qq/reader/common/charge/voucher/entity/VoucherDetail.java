/*
 * Gson-mapped voucher summary: comment, totalVoucher, usableVoucher and the item list come from
 * the JSON keys named, while usedVoucher has no key and UserBalance sets it to total minus usable.
 */
package com.qq.reader.common.charge.voucher.entity;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VoucherDetail {
    @SerializedName("comment")
    public String comment;
    @SerializedName("totalVoucher")
    public int totalVoucher;
    @Nullable
    @SerializedName("voucherVoList")
    public List<VoucherItem> voucherItems;
    @SerializedName("usableVoucher")
    public int usableVoucher;
    public int usedVoucher;
}
