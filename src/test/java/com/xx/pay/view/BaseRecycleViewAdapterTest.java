package com.xx.pay.view;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Setting the same list again, as a refresh does, keeps its items in the list and in the caller's hands. */
@RunWith(RobolectricTestRunner.class)
public class BaseRecycleViewAdapterTest {

    @Test
    public void theSameListSetTwiceKeepsItsItems() {
        BaseRecycleViewAdapter<String> adapter = new BaseRecycleViewAdapter<>(RuntimeEnvironment.getApplication());
        List<String> gears = new ArrayList<>(Arrays.asList("6元", "30元"));
        adapter.setItems(gears);
        adapter.setItems(gears);
        assertEquals(2, adapter.getItemCount());
        assertEquals(2, gears.size());
    }
}
