/*
 * Opens the medal hall with MainBridge.jumpToMedal for guid 42, builds CommonPageFrameActivity
 * from the started intent, and checks the medal request's query and the visible texts. It also
 * checks that the back control finishes the activity. The collect helper walks the view tree depth
 * first and gathers the text of every shown, non-empty TextView in tree order.
 */
package com.xx.reader.main.usercenter.medal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.reader.pageframe.CommonPageFrameActivity;
import com.xx.reader.MainBridge;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import server.StandIn;

/** The user centre's "my medals" opens the medal hall under its title, which shows the medals the user got from the server's answer; back leaves it. */
@RunWith(RobolectricTestRunner.class)
public class XXMedalHallFragmentTest {

    @Test
    public void theMedalHallShowsTheGotMedals() throws Exception {
        try (StandIn s = new StandIn()) {
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            MainBridge.jumpToMedal(from, "42");
            CommonPageFrameActivity hall = Robolectric.buildActivity(CommonPageFrameActivity.class,
                    Shadows.shadowOf(from).getNextStartedActivity()).setup().get();
            // The user/medal/all/v2 request must end with the guid passed to jumpToMedal, given as
            // currentGuid.
            assertTrue(s.request("user/medal/all/v2").endsWith("?currentGuid=42"));
            List<String> shown = new ArrayList<>();
            // Waits until exactly three texts are visible: the title and two medal names, in tree
            // order.
            StandIn.await(() -> {
                shown.clear();
                collect(hall.getWindow().getDecorView(), shown);
                return shown.size() == 3;
            });
            assertEquals("[我的勋章, 初来乍到, 书虫]", shown.toString());
            // the title bar's back control leaves the hall
            hall.findViewById(com.xx.reader.R.id.profile_header_left_back).performClick();
            assertTrue(hall.isFinishing());
        }
    }

    /**
     * A view inside a hidden parent fails isShown, so texts in hidden subtrees are left out, and
     * the loop ends at once for views that are not ViewGroups.
     */
    private static void collect(View view, List<String> shown) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            shown.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), shown);
        }
    }
}
