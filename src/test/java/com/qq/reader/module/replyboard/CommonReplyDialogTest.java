/*
 * Builds a CommonReplyDialog on a Robolectric activity with a preset text of 1200 characters and a
 * limit of 500, then checks both the edit box's text length and its cursor.
 */
package com.qq.reader.module.replyboard;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A reply box opened with a text longer than its limit keeps the text cut to the limit. */
@RunWith(RobolectricTestRunner.class)
public class CommonReplyDialogTest {

    @Test
    public void aPresetTextOverTheLimitIsCutToIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StringBuilder text = new StringBuilder();
        // The text is 1200 copies of one character, far past the 500 limit, so any cut is plain to
        // see.
        for (int i = 0; i < 1200; i++) {
            text.append('书');
        }
        // The tool bundles are an empty list, so the dialog is built with no tools.
        CommonReplyDialog dialog = new CommonReplyDialog.Builder()
                .setToolBundles(new ArrayList<>())
                .setMaxLength(500)
                .setContent(text.toString())
                .build(activity);
        assertEquals(500, dialog.getEditText().getText().length());
        // The cursor sits at 500, the end of the cut text, rather than at 1200.
        assertEquals(500, dialog.getEditText().getSelectionEnd());
    }
}
