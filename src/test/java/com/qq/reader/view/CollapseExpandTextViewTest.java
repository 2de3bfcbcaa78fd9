/*
 * Measures a folding text of four lines with only the judgment count set to 2, and expects the
 * shown text to end in an ellipsis.
 */
package com.qq.reader.view;

import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A folding text whose judgment line count is set but whose maximum line count is left unset. */
@RunWith(RobolectricTestRunner.class)
public class CollapseExpandTextViewTest {

    @Test
    public void textLongerThanTheJudgmentCountIsCutOnItsLastLine() {
        CollapseExpandTextView view = new CollapseExpandTextView(RuntimeEnvironment.getApplication());
        view.setCollapseMaxLineForJudgment(2);
        view.setContentText("first\nsecond\nthird\nfourth");

        // An exact width of 600 fixes the line breaks, and an unspecified height puts no other
        // limit on the lines; no layout or draw follows this measure.
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        assertTrue(view.getContentTextView().getText().toString().endsWith("..."));
    }
}
