/*
 * Supplies one fixed offset for all four content edges of a pager title, whatever the title's
 * size; e.g. 10 makes left, top, right and bottom all 10.
 */
package com.qq.reader.module.feed.widget.tabs;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

public class SimpleTitlePositionProvider implements CommonPagerTitleView.ContentPositionDataProvider {
    private int contentLeft;
    private int contentTop;
    private int contentRight;
    private int contentBottom;

    public SimpleTitlePositionProvider(int offset) {
        this.contentLeft = offset;
        this.contentTop = offset;
        this.contentRight = offset;
        this.contentBottom = offset;
    }

    @Override
    public int getContentBottom() {
        return contentBottom;
    }

    @Override
    public int getContentLeft() {
        return contentLeft;
    }

    @Override
    public int getContentRight() {
        return contentRight;
    }

    @Override
    public int getContentTop() {
        return contentTop;
    }
}
