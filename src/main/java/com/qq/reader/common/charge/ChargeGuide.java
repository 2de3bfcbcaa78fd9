package com.qq.reader.common.charge;

/**
 * The charge / VIP guide of the reading page: the pay info the server sends names the kind of
 * guide to show (0 for none).
 */
public final class ChargeGuide {

    public static final int GUIDE_NONE = 0;

    private ChargeGuide() {
    }

    /** Whether the guide of this type is to be shown: any type the server named but "none". */
    public static boolean shouldShow(int guideType) {
        return guideType > GUIDE_NONE;
    }
}
