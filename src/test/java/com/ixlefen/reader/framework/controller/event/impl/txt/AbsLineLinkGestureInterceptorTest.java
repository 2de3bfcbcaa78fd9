/*
 * Builds a one-line ReadPageInfo whose QTextLineInfo is a paragraph start with two word boxes side
 * by side, each mapped to a URL, and sends a single tap at (150, 120). The subclass overrides
 * openLink to record the context and URL and return true, so nothing is opened. The test checks
 * that the tap is handled, that the URL of the word under the tap is chosen, and that the context
 * is the activity given to the constructor.
 */
package com.ixlefen.reader.framework.controller.event.impl.txt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;

import com.ixlefen.reader.engine.QTextLineInfo;
import com.ixlefen.reader.framework.controller.event.MotionPointF;
import com.ixlefen.reader.framework.entity.reader.LinePosItem;
import com.ixlefen.reader.framework.entity.reader.line.ReadLineInfo;
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A tap on a word of a paragraph-start line opens that word's link with the interceptor's context. */
@RunWith(RobolectricTestRunner.class)
public class AbsLineLinkGestureInterceptorTest {

    @Test
    public void tapOnAWordOfAParagraphStartLineOpensItsLinkWithTheContext() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final Context[] openedWith = {null};
        final String[] opened = {null};
        // openLink returning true is taken as a handled tap, which onSingleTapUp is expected to
        // report.
        AbsLineLinkGestureInterceptor interceptor = new AbsLineLinkGestureInterceptor(activity) {
            @Override
            protected boolean openLink(Context context, String url) {
                openedWith[0] = context;
                opened[0] = url;
                return true;
            }
        };
        // The instance initializer sets the line's fields directly; rects[i] is the box of
        // words[i].
        QTextLineInfo lineInfo = new QTextLineInfo() {
            {
                paragraphStart = true;
                rects = new Rect[]{new Rect(0, 100, 100, 140), new Rect(100, 100, 200, 140)};
                words = new String[]{"https://a.example/1", "https://a.example/2"};
            }
        };
        ReadLineInfo line = new ReadLineInfo(lineInfo);
        LinePosItem posItem = new LinePosItem();
        // The position item repeats the two boxes as its left and right rects. Its line index 100
        // and start offset 140 equal the boxes' top and bottom.
        posItem.setLeftRect(new Rect(0, 100, 100, 140));
        posItem.setRightRect(new Rect(100, 100, 200, 140));
        posItem.setLineIndex(100);
        posItem.setStartOffset(140);
        line.setPosItem(posItem);
        // All four constructor arguments are null; the page holds only the line added next.
        ReadPageInfo page = new ReadPageInfo(null, null, null, null);
        page.addLine(line);

        // Android Rect includes left and top but not right and bottom. The point (150, 120) lies
        // in the second box (x 100 to 200, y 100 to 140) and outside the first (x 0 to 100), so
        // the second URL is expected.
        assertTrue(interceptor.onSingleTapUp(new MotionPointF(new PointF(150, 120), new PointF(150, 120)), page, new Vector<ReadPageInfo>()));
        assertEquals("https://a.example/2", opened[0]);
        assertSame(activity, openedWith[0]);
    }
}
