package com.xx.pay.frame;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The charge list builds one row per type; a type with no card gives an empty row instead of a crash. */
@RunWith(RobolectricTestRunner.class)
public class FrameAdapterTest {

    @Test
    public void aTypeWithoutCardGivesAnEmptyRow() {
        Context context = RuntimeEnvironment.getApplication();
        FrameAdapter adapter = new FrameAdapter(context, new Handler(Looper.getMainLooper()), Arrays.asList(0, 2));
        adapter.setItems(Arrays.asList("{}", "{}"));
        FrameViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 2);
        assertNotNull(holder.itemView);
        assertNull(holder.getCard());
        adapter.onBindViewHolder(holder, 1);
    }
}
