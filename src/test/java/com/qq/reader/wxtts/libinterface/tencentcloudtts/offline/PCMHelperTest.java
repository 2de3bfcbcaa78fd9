package com.qq.reader.wxtts.libinterface.tencentcloudtts.offline;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/** The WAV header that read-aloud puts in front of synthesized PCM. */
public class PCMHelperTest {

    @Test
    public void headerHoldsRiffSizeAndBlockAlignOfTheFormat() {
        byte[] wav = PCMHelper.toWav(new byte[8], 2, 16000, 16);
        assertEquals(52, wav.length);
        // RIFF chunk size: the file size minus the 8 bytes of "RIFF" and the size itself
        assertEquals(44, PCMHelper.readIntLE(Arrays.copyOfRange(wav, 4, 8)));
        // block align: 2 channels of 16 bits
        assertEquals(4, PCMHelper.readShortLE(Arrays.copyOfRange(wav, 32, 34)));
        assertEquals(16000 * 4, PCMHelper.readIntLE(Arrays.copyOfRange(wav, 28, 32)));
    }
}
