package com.qq.reader.cservice.buy.base;

import com.qq.reader.cservice.buy.chapter.ChapterPayResult;

/**
 * The result of buying chapters automatically (auto-buy of the next chapters while reading): a
 * chapter purchase's code and the server's answer.
 */
public class AutoBuyResult extends ChapterPayResult {

    public AutoBuyResult(int code, String resultStr) {
        super(code, resultStr);
    }
}
