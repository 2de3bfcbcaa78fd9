/*
 * Values from 600000000000000 to 990000000000000 are converted by subtracting 600000000000000 and
 * XOR-ing the result with a fixed key. Values outside that range, and strings that don't parse as
 * a long, come back unchanged.
 */
package com.qq.reader.utils;

import com.qq.reader.component.logger.Logger;

public class UinUtil {

    public static long decode(long uin) {
        try {
            if (isEncodedUin(uin)) {
                long key1 = 0x1c5d57b4b79L;
                long offset = uin - 600000000000000L;
                long dec = offset ^ key1;
                Logger.d("UinUtil-decode","uin:" + uin + " dec:" + dec);
                return dec;
            }
        } catch (Exception e) {
            Logger.e("UinUtil-decode-error",e.toString() + " uin:" + uin,true);
        }
        return uin;
    }

    public static String decode(String uin) {
        try {
            // Example: "123" parses but lies outside the range, so "123" is returned. "abc" fails
            // to parse, is logged and is returned as given.
            long dec = decode(Long.parseLong(uin));
            return String.valueOf(dec);
        } catch (Exception e) {
            Logger.e("UinUtil-decode-error",e.toString() + " uin:" + uin,true);
        }
        return uin;
    }

    public static boolean isEncodedUin(long uin) {
        return uin >= 600000000000000L && uin <= 990000000000000L;
    }
}
