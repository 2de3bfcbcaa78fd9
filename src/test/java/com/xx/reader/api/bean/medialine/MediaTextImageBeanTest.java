package com.xx.reader.api.bean.medialine;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Two images are deeply equal only when their type matches too, as for the base bean. */
public class MediaTextImageBeanTest {

    @Test
    public void imagesOfAnotherTypeAreNotDeeplyEqual() {
        MediaTextImageBean image = new MediaTextImageBean(5L, 1, 2, 100, 50, false, 3, 4, "u", "t");
        MediaTextImageBean same = new MediaTextImageBean(5L, 1, 2, 100, 50, false, 3, 4, "u", "t");
        MediaTextImageBean otherType = new MediaTextImageBean(5L, 2, 2, 100, 50, false, 3, 4, "u", "t");
        assertTrue(image.depthEquals(same));
        assertFalse(image.depthEquals(otherType));
    }
}
