/*
 * Feeds BookClubAuthorAdapter one dynamic of op type 3 whose source has post content but no user,
 * then builds the view for that row. The praise row's user-name text must fall back to 用户名.
 */
package com.xx.reader.ugc.bookclub.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.xx.reader.R;
import com.xx.reader.api.bean.BookClubTabAuthorListModel;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The author tab lists a praise whose source comes without its user, with the placeholder name. */
@RunWith(RobolectricTestRunner.class)
public class BookClubAuthorAdapterTest {

    @Test
    public void praiseRowWithoutSourceUserShowsPlaceholderName() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BookClubAuthorAdapter adapter = new BookClubAuthorAdapter(activity, "3001");
        BookClubTabAuthorListModel.Source source = new BookClubTabAuthorListModel.Source();
        source.setPostContent("hello");
        BookClubTabAuthorListModel.Dynamic praise = new BookClubTabAuthorListModel.Dynamic();
        // Op type 3 is the kind whose row holds tv_user_name_praise, as the assert below expects.
        praise.setOpType(3);
        praise.setSource(source);
        adapter.appendPosts(Collections.singletonList(praise));
        // The post is read at position 1, not 0, which means the adapter places one row ahead of
        // the appended posts.
        View row = adapter.getView(1, null, new FrameLayout(activity));
        assertEquals("用户名", ((TextView) row.findViewById(R.id.tv_user_name_praise)).getText().toString());
    }
}
