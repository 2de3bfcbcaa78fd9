/*
 * Scales span text by a proportion and raises it by a tenth of the given button's text size.
 */
package com.qq.reader.common.charge.voucher;

import android.text.TextPaint;
import android.text.style.RelativeSizeSpan;
import android.widget.Button;

final class ButtonSizeSpan extends RelativeSizeSpan {

    final Button button;

    ButtonSizeSpan(float proportion,Button button) {
        super(proportion);
        this.button = button;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // For a 40px button text size: 40 × 0.2 / 2 = 4, so the shift is -4 and the text is drawn
        // 4px higher.
        ds.baselineShift = -(int)((button.getTextSize()*0.2F)/2F);
    }
}
