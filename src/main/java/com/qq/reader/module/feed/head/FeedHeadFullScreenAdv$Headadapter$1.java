/*
 * Image-load callback holding a RoundImageView: the String callback does nothing, while the
 * Drawable callback clears the view's background by setting it to null.
 */
package com.qq.reader.module.feed.head;

import android.graphics.drawable.Drawable;

import com.qq.reader.view.RoundImageView;
import com.ixlefen.component.imageloader.strategy.OnImageListener;

class FeedHeadFullScreenAdv$Headadapter$1 implements OnImageListener {
    RoundImageView imageView;

    @Override
    public void a(String arg1) {
    }

    @Override
    public void a(Drawable arg2) {
        imageView.setBackgroundDrawable(null);
    }
}
