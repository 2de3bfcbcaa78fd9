package com.qq.reader.module.bookshelf.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import com.xx.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The group rename dialog opens on the group's name, cut to the ten characters a name may have, with the cursor at its end. */
@RunWith(RobolectricTestRunner.class)
public class BookShelfCategoryEditDialogTest {

    @Test
    public void aGroupNameLongerThanTenOpensCutToTen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BookShelfCategoryEditDialog dialog = new BookShelfCategoryEditDialog(activity);
        dialog.setInitialName("周末要读完的科幻与悬疑小说");
        dialog.show();

        EditText name = dialog.dialog.findViewById(R.id.edit_rename_category);
        assertEquals("周末要读完的科幻与悬", name.getText().toString());
        assertEquals(10, name.getSelectionEnd());
    }
}
