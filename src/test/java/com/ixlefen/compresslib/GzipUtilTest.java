package com.ixlefen.compresslib;

import static org.junit.Assert.assertArrayEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Gzip data held in a String, one char a byte, unpacks to what was packed. */
@RunWith(RobolectricTestRunner.class)
public class GzipUtilTest {

    @Test
    public void gzipHeldInAStringUnpacksToTheSameBytes() throws Exception {
        byte[] text = "chapter one".getBytes(StandardCharsets.UTF_8);
        String gzipText = new String(GzipUtil.compress(text), StandardCharsets.ISO_8859_1);
        assertArrayEquals(text, GzipUtil.unCompress(gzipText));
    }
}
