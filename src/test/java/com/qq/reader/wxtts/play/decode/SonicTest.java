package com.qq.reader.wxtts.play.decode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/** Read-aloud's speed changer: what is written in comes out again. */
public class SonicTest {

    @Test
    public void stereoWrittenInTwoChunksComesOutWhole() {
        Sonic sonic = new Sonic(16000, 2);
        // not normal speed, so short input stays buffered between the writes
        sonic.D(1.5f);
        byte[] in = new byte[800];
        for (int i = 0; i < in.length / 2; i++) {
            in[2 * i] = (byte) (i + 1);
            in[2 * i + 1] = (byte) (i / 200);
        }
        sonic.G(Arrays.copyOfRange(in, 0, 400), 400);
        sonic.G(Arrays.copyOfRange(in, 400, 800), 400);
        sonic.o();

        byte[] out = new byte[800];
        assertEquals(800, sonic.y(out, out.length));
        assertArrayEquals(in, out);
    }
}
