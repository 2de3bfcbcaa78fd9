/*
 * Checks that EpubGestureInterceptor's popup, after a dismiss that bypasses its own hide click,
 * shows the text of the next annotation passed to showPopupWindow. The private showPopupWindow
 * method and popupWindow field are reached by reflection. The interceptor is initialised with the
 * activity, null, a default-built YWBookReader and an executor whose view is the activity's
 * content FrameLayout. Two image elements carrying different annotations are shown at different
 * heights, and the popup's content view is read as a TextView.
 */
package com.ixlefen.reader.framework.controller.event.impl.epub;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixlefen.reader.engine.QTextPosition;
import com.ixlefen.reader.framework.YWBookReader;
import com.ixlefen.reader.framework.controller.event.impl.epub.view.PagePopupWindow;
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;

import format.epub.view.ZLTextElementArea;
import format.epub.view.ZLTextImageElement;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The annotation popup of an EPUB page shows the annotation that was tapped last. */
@RunWith(RobolectricTestRunner.class)
public class EpubGestureInterceptorTest {

    @Test
    public void popupClosedByAnOutsideTouchShowsTheNextTappedAnnotation() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        EpubGestureInterceptor interceptor = new EpubGestureInterceptor();
        // getView returns parent, which is attached to the activity; updatePageInfo and
        // jumpToPosition do nothing.
        EpubGestureInterceptor.ActionExecutor executor = new EpubGestureInterceptor.ActionExecutor() {
            @Override
            public View getView() {
                return parent;
            }

            @Override
            public void updatePageInfo(ReadPageInfo pageInfo) {
            }

            @Override
            public void jumpToPosition(QTextPosition pos) {
            }
        };
        interceptor.init(activity, null, new YWBookReader.Builder(activity).build(), executor);
        // getDeclaredMethod needs the exact parameter list: int, ZLTextImageElement,
        // ZLTextElementArea, String and ActionExecutor.
        Method show = EpubGestureInterceptor.class.getDeclaredMethod("showPopupWindow", int.class,
                ZLTextImageElement.class, ZLTextElementArea.class, String.class, EpubGestureInterceptor.ActionExecutor.class);
        show.setAccessible(true);
        Field popupField = EpubGestureInterceptor.class.getDeclaredField("popupWindow");
        popupField.setAccessible(true);

        // The first annotation, with id note1, at an area whose top is 100; the popup is then read
        // from the field.
        show.invoke(interceptor, 0, note("第一条注释"), area(100), "note1", executor);
        PagePopupWindow popup = (PagePopupWindow) popupField.get(interceptor);
        // a touch outside the popup closes it without its own "hide" click
        popup.dismiss();

        // The second call has a new annotation, id and top. The field is read again, so the check
        // holds whether the popup object is reused or replaced.
        show.invoke(interceptor, 0, note("第二条注释"), area(400), "note2", executor);
        popup = (PagePopupWindow) popupField.get(interceptor);
        assertEquals("第二条注释", ((TextView) popup.getContentView()).getText().toString());
    }

    private static ZLTextImageElement note(String annotation) {
        // Only annotation is set afterwards; the other constructor arguments are an id string,
        // empty strings and false flags.
        ZLTextImageElement element = new ZLTextImageElement("img", null, "", false, "", false, false);
        element.annotation = annotation;
        return element;
    }

    private static ZLTextElementArea area(float top) {
        // The areas made for the two calls differ only in top and top + 40.
        return new ZLTextElementArea(new QTextPosition(), 1, false, false, null, null, 20, 60, top, top + 40, 0);
    }
}
