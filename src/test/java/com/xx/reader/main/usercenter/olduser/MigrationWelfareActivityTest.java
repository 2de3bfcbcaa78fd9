package com.xx.reader.main.usercenter.olduser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlefen.component.task.ordinal.LocalServer;
import com.xx.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The migration success dialog's welfare button opens the welfare screen, which shows the server's answer: a code-0 answer without data as the page without welfare rows, one with data as its rows. */
@RunWith(RobolectricTestRunner.class)
public class MigrationWelfareActivityTest {

    private static Intent openFromDialog() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        MigrationSuccessDialog dialog = new MigrationSuccessDialog(from);
        dialog.show();
        dialog.findViewById(R.id.old_user_migration_check_welfare).performClick();
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(MigrationWelfareActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void welfareScreenShowsTheAnswerWithOrWithoutData() throws Exception {
        Intent next = openFromDialog();
        try (LocalServer server = new LocalServer()) {
            server.answer = "{\"code\":0}";
            MigrationWelfareActivity screen = Robolectric.buildActivity(MigrationWelfareActivity.class, next).setup().get();
            View main = screen.findViewById(R.id.migration_main_group);
            LocalServer.await(() -> main.getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, main.getVisibility());
            assertEquals(View.GONE, screen.findViewById(R.id.migration_emptyview).getVisibility());
            TextView info = screen.findViewById(R.id.migration_welfare_acknowledgement_content);
            assertTrue(info.getText().toString().startsWith("欢迎来到"));
            assertEquals(0, ((LinearLayout) screen.findViewById(R.id.migration_welfare_list)).getChildCount());

            server.answer = "{\"code\":0,\"data\":{\"joinTime\":\"2019-05-01\",\"days\":30,\"infos\":["
                    + "{\"welfareType\":4,\"welfareDesc\":\"勋章\",\"hasGet\":1},"
                    + "{\"welfareType\":1,\"welfareDesc\":\"阅书币\",\"sonDesc\":\"100\",\"hasGet\":0},"
                    + "{\"welfareType\":2,\"welfareDesc\":\"月票\",\"hasGet\":1}]}}";
            MigrationWelfareActivity withData = Robolectric.buildActivity(MigrationWelfareActivity.class, next).setup().get();
            LinearLayout list = withData.findViewById(R.id.migration_welfare_list);
            LocalServer.await(() -> list.getChildCount() == 2);
            assertEquals(2, list.getChildCount());
            TextView info2 = withData.findViewById(R.id.migration_welfare_acknowledgement_content);
            assertTrue(info2.getText().toString().contains("30天"));
            assertEquals("已领取", ((TextView) withData.findViewById(R.id.migration_welfare_badge_receive)).getText().toString());
        }
    }
}
