/*
 * Wraps raw PCM samples in a 44-byte WAV header and offers little-endian helpers for reading and
 * writing ints and shorts. toWav writes the header fields in order into an in-memory stream and
 * then appends the samples.
 */
package com.qq.reader.wxtts.libinterface.tencentcloudtts.offline;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PCMHelper {
    private final static byte[] RIFF_TAG = {0x52, 0x49, 0x46, 0x46};
    private final static byte[] WAVE_TAG = {0x57, 0x41, 0x56, 0x45};
    private final static byte[] FMT_TAG = {0x66, 0x6d, 0x74, 0x20};
    private final static byte[] DATA_TAG = {0x64, 0x61, 0x74, 0x61};

    /**
     * Reads the first four bytes as a little-endian int, so b must hold at least four bytes; for
     * example, {0x10,0,0,0} gives 16.
     */
    public static int readIntLE(byte[] b) {
        return ((b[0] & 0xFF)) | ((b[1] & 0xFF) << 8) | ((b[2] & 0xFF) << 16) | ((b[3] & 0xFF) << 24);
    }

    public static short readShortLE(byte[] b) {
        // The value is cast to short, so anything above 32767 comes out negative; for example,
        // {0xFF,0xFF} gives -1.
        return (short) ((b[0] & 0xFF) | (b[1] & 0xFF) << 8);
    }

    public static byte[] toWav(byte[] pcm, int channelCount, int sampleRate, int bitsPerSample) {
        // The total size is the samples plus the 44-byte header; the RIFF size field stores this
        // minus 8.
        int fileSize = pcm.length + 44;
        // Bytes per sample frame; for example, 2 channels at 16 bits give 2*16/8 = 4.
        int blockAlign = channelCount * bitsPerSample / 8;
//       总是小尾格式  写入头部
//        1-4  4字节   ChunkID   内容为"RIFF"     chunk
//        5-8  4字节  文件大小-8  表示 文件大小 - 8
//        9-12  内容为"WAVE"  chunk
//        13-16间    内容为"fmt" fmt    sub-chunk1
//        17-20间    内容为0X00000010(一般为16 00 00 00--小尾格式)
//        21-22间   PCM=0X0001  压缩模式
//        23-24间   单声道为 0X0001   声道数
//        25-28间   采样频率(PCM=8000,16000)
//        29-32间   每秒字节数  播放频率（字节/s） (采样率 x 位数 x 通道数）/ 8
//        33-34间   每个采样点的字节数码=channelCount * bitsPerSample / 8
//        35-36间   ot 0x0010 (=16) 对于PCM,此处文档有误 认为是位数
//        37-40间    内容为"data"
//        41-44间    数据长度=转码后文件大小-44(文件头大小)
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream outputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            outputStream.write(RIFF_TAG);

            outputStream.write(intToBytesLE(fileSize - 8));
            outputStream.write(WAVE_TAG);

            outputStream.write(FMT_TAG);
            // A fmt chunk length of 16 is followed by format code 1, which means uncompressed PCM.
            outputStream.write(intToBytesLE(16));
            outputStream.write(shortToBytesLE(1));
            outputStream.write(shortToBytesLE(channelCount));
            outputStream.write(intToBytesLE(sampleRate));
            // The byte rate is sampleRate * blockAlign; for example, 16000 Hz mono at 16 bits
            // gives 16000*2 = 32000.
            outputStream.write(intToBytesLE(sampleRate * blockAlign));
            outputStream.write(shortToBytesLE(blockAlign));
            outputStream.write(shortToBytesLE(bitsPerSample));

            outputStream.write(DATA_TAG);
            outputStream.write(intToBytesLE(pcm.length));
            outputStream.write(pcm);
        } catch (IOException e) {
            // Writes to a ByteArrayOutputStream do not fail with IOException, and the bytes
            // written so far are returned in any case.
            e.printStackTrace();
        }
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Lowest byte first; for example, 0x12345678 becomes {0x78,0x56,0x34,0x12}.
     */
    public static byte[] intToBytesLE(final int i) {
        byte[] b = new byte[4];
        b[0] = (byte) i;
        b[1] = (byte) (i >>> 8);
        b[2] = (byte) (i >>> 16);
        b[3] = (byte) (i >>> 24);

        return b;
    }

    /**
     * Only the low 16 bits of i are kept, lowest byte first.
     */
    public static byte[] shortToBytesLE(final int i) {
        byte[] b = new byte[2];
        b[0] = (byte) i;
        b[1] = (byte) (i >>> 8);
        return b;
    }


}
