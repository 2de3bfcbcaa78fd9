package com.qq.reader.module.bookstore.qnative.page;

import android.os.Bundle;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.IAddMoreAble;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPage;

import java.util.List;

/**
 * 支持多次请求合并成为一个页面追加，页面重新生成时需要对当前页面数据做拷贝，同时处理卡片绑定
 * 这是所有支持追加进来的一个基础类
 */
public abstract class NativeFixedServerPage extends NativeServerPage {
    public String className= this.getClass().getSimpleName();

    public NativeFixedServerPage(Bundle args) {
        super(args);
    }

    /** A fixed page keeps its cards in place and only merges what later loads bring. */
    public boolean isFixedPage() {
        return true;
    }

    @Override
    public final boolean supportsRefresh() {
        return false;
    }

    /**
     * Called with false when appending through addMore and with true when a regenerated page is
     * bound in onPageBound. Pages that keep no data of their own beside their cards copy nothing.
     */
    public void copyDataFrom(NativeServerPage newpage, boolean add) {
    }

    /**
     * Cards built by the incoming page are pointed at this page, which now holds the merged data.
     */
    private void rebindCards(NativeServerPage newpage) {
        List<BaseCard> cards = newpage.getCards();
        if (cards != null) {
            for (BaseCard card : cards) {
                card.rebindPage(this);
            }
        }
    }

    @Override
    public boolean addMore(IAddMoreAble add) {
        // Copy or rebind failures are only logged, so super.addMore always runs.
        try {
            if (add instanceof NativeServerPage) {
                NativeServerPage addPage = (NativeServerPage) add;
                copyDataFrom(addPage, false);
                rebindCards(addPage);
            }
        } catch (Exception e) {
            Logger.e(className,e.getMessage());
        }
        return super.addMore(add);
    }

    @Override
    public void onPageBound(NativeBasePage newpage) {
        try {
            NativeServerPage addPage = (NativeServerPage) newpage;
            copyDataFrom(addPage, true);
            rebindCards(addPage);
        } catch (Exception e) {
            Logger.e(className,e.getMessage());
        }
        super.onPageBound(newpage);
    }
}
