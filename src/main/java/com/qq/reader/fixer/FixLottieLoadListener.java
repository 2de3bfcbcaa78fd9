/*
 * Logs each non-null Lottie load failure as a string under the LottieLoader tag and does not
 * rethrow it.
 */
package com.qq.reader.fixer;

import com.airbnb.lottie.LottieListener;
import com.qq.reader.component.logger.Logger;

public class FixLottieLoadListener implements LottieListener<Throwable> {
    @Override // com.airbnb.lottie.LottieListener
    public void onResult(Throwable th) {
        if (th != null) {
            Logger.e("LottieLoader", th.toString());
        }
    }
}
