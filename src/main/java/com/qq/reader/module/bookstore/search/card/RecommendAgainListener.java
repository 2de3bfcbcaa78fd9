/*
 * Callbacks for the start and end of an animation on a view.
 */
package com.qq.reader.module.bookstore.search.card;

import android.view.View;

public interface RecommendAgainListener {

  void onAnimationEnd(View adVerifyAnimationView);

  void onAnimationStart(View adVerifyAnimationView);

}
