package com.qq.reader.common.imagepicker.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** Items that are equal (same path in any case, an unknown add time) are one item in a set. */
public class ImageItemTest {

    @Test
    public void equalItemsAreOneItemInASet() {
        ImageItem picked = new ImageItem("/sdcard/DCIM/a.jpg");
        picked.addTime = 1700000000L;
        ImageItem same = new ImageItem("/SDCARD/dcim/A.JPG");

        Set<ImageItem> selected = new HashSet<>();
        selected.add(picked);
        selected.add(same);

        assertEquals(1, selected.size());
        assertTrue(selected.contains(new ImageItem("/sdcard/DCIM/a.jpg")));
    }
}
