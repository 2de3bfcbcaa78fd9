package com.qq.reader.module.bookstore.search;

import android.view.View;

/**
 * A card that can be swapped for a freshly recommended one: whether it wants to, the animation of
 * the swap, and the request for the new card's data at its position.
 */
public interface IExchange {
    boolean isNeedExchange();

    void doAnimation(View view);

    boolean isAnimationReady();

    void parserExchangeData(int position);
}
