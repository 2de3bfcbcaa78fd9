package com.qq.reader.readengine.turnpage;

import com.ixlefen.readbase.page.ReadPage;

/**
 * What follows the pages the kernel builds as the reader turns: told when the shown page was built
 * again (a new size or font) and when the page after or before it is ready.
 */
public interface TurnPageController {

    void onPageRebuilt(ReadPage page);

    void onNextPageReady(ReadPage page);

    void onLastPageReady(ReadPage page);
}
