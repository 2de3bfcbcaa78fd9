/*
 * Fills the member row with two members, then checks the child count and labels before and after a
 * click on the first member.
 */
package com.xx.reader.virtualcharacter.ui.group.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.xx.reader.virtualcharacter.R;
import com.xx.reader.virtualcharacter.ui.data.GroupMember;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The member row keeps one search-add entry after a member is deselected. */
@RunWith(RobolectricTestRunner.class)
public class AddCharacterMemberViewTest {

    @Test
    public void deselectingAMemberLeavesOneAddEntry() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AddCharacterMemberView row = new AddCharacterMemberView(activity);
        List<GroupMember> members = new ArrayList<>();
        members.add(new GroupMember("c101", "林星", null, 2, false, 0));
        members.add(new GroupMember("c102", "苏木", null, 2, false, 0));
        row.setMembers(members);
        // Two members give three children: one for each member plus the trailing search-add entry.
        assertEquals(3, row.getChildCount());
        // Clicking a member's child deselects it and removes it. What remains is the other member
        // followed by the single add entry.
        row.getChildAt(0).performClick();
        assertEquals(2, row.getChildCount());
        assertEquals("苏木", ((TextView) row.getChildAt(0).findViewById(R.id.add_name_tv)).getText().toString());
        assertEquals("搜索添加", ((TextView) row.getChildAt(1).findViewById(R.id.add_name_tv)).getText().toString());
    }
}
