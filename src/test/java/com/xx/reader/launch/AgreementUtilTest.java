package com.xx.reader.launch;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Agreement text: the line-break marker becomes a line break in plain text too. */
@RunWith(RobolectricTestRunner.class)
public class AgreementUtilTest {

    @Test
    public void plainTextMarkerBecomesNewline() {
        CharSequence text = AgreementUtil.INSTANCE.parseRichText(RuntimeEnvironment.getApplication(), "第一条$$break$$第二条");
        assertEquals("第一条\n第二条", text.toString());
    }
}
