package com.qq.reader.common.charge;

/**
 * A VIP purchase that an open-VIP offer hands {@link ChargeManager#pay}: the option the user picked
 * (its months, whether it renews by itself, its product and prices as the server named them, the
 * server's pay page if it gives one, its pay type) and where the offer was shown (pay source).
 */
public class ChargeParams {
    private final boolean autoRenew;
    private final String productId;
    private final String productName;
    private final String priceText;
    private final int month;
    private final String payUrl;
    private final String paySource;
    private final int payType;
    private final String moneyText;

    public ChargeParams(boolean autoRenew, String productId, String productName, String priceText, int month,
                        String payUrl, String paySource, int payType, String moneyText) {
        this.autoRenew = autoRenew;
        this.productId = productId;
        this.productName = productName;
        this.priceText = priceText;
        this.month = month;
        this.payUrl = payUrl;
        this.paySource = paySource;
        this.payType = payType;
        this.moneyText = moneyText;
    }

    public boolean isAutoRenew() {
        return autoRenew;
    }

    public int getMonth() {
        return month;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public String getPaySource() {
        return paySource;
    }
}
