/*
 * Parses one filter group with two options into BookListSortSelectModel and puts the model in a
 * Bundle. The Bundle is written to a Parcel and read back. The checks then confirm that the
 * restored model still has both options, the selected flag and the link to the group header.
 */
package com.qq.reader.module.booklist.square.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The square's filter options, kept in the page's Bundle under "searchParams", survive the Bundle being written out and read back. */
@RunWith(RobolectricTestRunner.class)
public class BookListSortSelectModelTest {

    @Test
    public void parsedFiltersSurviveTheirBundleBeingWrittenOut() throws Exception {
        BookListSortSelectModel model = new BookListSortSelectModel();
        model.parseData(new JSONArray("[{\"title\":\"频道\",\"type\":2,\"paramList\":["
                + "{\"name\":\"全部\",\"id\":0,\"isSelect\":false},{\"name\":\"言情\",\"id\":21,\"isSelect\":true}]}]"));
        Bundle arguments = new Bundle();
        arguments.putSerializable("searchParams", model);

        Parcel parcel = Parcel.obtain();
        arguments.writeToParcel(parcel, 0);
        // Writing leaves the parcel's position at its end, so it must be rewound to 0 before the
        // Bundle is read back.
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        BookListSortSelectModel back = (BookListSortSelectModel) restored.getSerializable("searchParams");
        // A size of 2 counts only the two options, not the group, so index 1 is the second option,
        // which points back to its header.
        assertEquals(2, back.getSize());
        assertEquals("言情", back.get(1).name);
        assertTrue(back.get(1).selected);
        assertEquals("girl", back.get(1).header.type);
    }
}
