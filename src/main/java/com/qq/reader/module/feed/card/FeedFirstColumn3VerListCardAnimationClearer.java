/*
 * Runnable that clears any animation running on the ImageView held in its field.
 */
package com.qq.reader.module.feed.card;

import android.widget.ImageView;

class FeedFirstColumn3VerListCardAnimationClearer implements Runnable {

                ImageView imageView;

                @Override
                public void run() {
                    imageView.clearAnimation();
                }
            }
