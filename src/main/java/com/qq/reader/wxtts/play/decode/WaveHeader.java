/*
 * Reads the sample rate, channel count and bits per sample from a canonical 44-byte WAV header and
 * checks them against fixed lists of supported values. parseHeader reads the header fields from
 * the stream in order and keeps only those three. equals compares those same three fields, so
 * headers from different files with the same format are equal.
 */
package com.qq.reader.wxtts.play.decode;

import android.os.SystemClock;

import com.qq.reader.wxtts.libinterface.tencentcloudtts.offline.PCMHelper;
import com.qq.reader.wxtts.log.Log;

import java.io.DataInputStream;

public class WaveHeader {
  public static int[] audioFormats = new int[]{1, 2};
  public static int[] sampleRates = new int[]{8000, 16000, 24000, 32000, 44100, 48000};
  public static int[] bitDepths = new int[]{8, 16, 32};
  public int sampleRate;
  public int channels;
  public int bitsPerSample;

  /**
   * Linear search; returns false for an empty array.
   */
  public static boolean contains(int[] values, int target) {
    for (int i : values) {
      if (i == target) {
        return true;
      }
    }
    return false;
  }


  public static WaveHeader parseHeader(DataInputStream dios) {

    long t1 = SystemClock.currentThreadTimeMillis();
    WaveHeader header = new WaveHeader();
    try {
      byte[] buffer4 = new byte[4];// ChunkId
      dios.read(buffer4);
      byte[] buffer4d = new byte[4];
      dios.read(buffer4d); // ChunkSize
      dios.read(buffer4);// Format
      dios.read(buffer4);// Subchunk1ID
      dios.read(buffer4);// Subchunk1Size
      byte[] buffer2 = new byte[2];// AudioFormat
      dios.read(buffer2);
      byte[] buffer2d = new byte[2];// NumChannels
      dios.read(buffer2d);
      // Multi-byte fields are little-endian, as in WAV, and are decoded through PCMHelper.
      header.channels = PCMHelper.readShortLE(buffer2d);
      byte[] buffer4dd = new byte[4];// SampleRate
      dios.read(buffer4dd);
      header.sampleRate = PCMHelper.readIntLE(buffer4dd);
      dios.read(buffer4);// ByteRate
      dios.read(buffer2);// BlockAlign
      byte[] buffer2d2 = new byte[2];// Bitspersample
      dios.read(buffer2d2);
      header.bitsPerSample = PCMHelper.readShortLE(buffer2d2);
      dios.read(buffer4);// Subchunk2ID
      dios.read(buffer4);// Subchunk2Size
      long t2 = SystemClock.currentThreadTimeMillis();
      Log.debug("WaveHeader", "remove wave header cost:" + (t2 - t1));
    } catch (Exception e) {
      e.printStackTrace();
    }
    return header;
  }

  public boolean isSupported() {
    // Channel count must be 1 or 2 (the values in audioFormats), sample rate one of the six
    // listed, and bits per sample 8, 16 or 32. For example, 2 channels at 44100 Hz with 16 bits
    // passes.
    return WaveHeader.contains(WaveHeader.audioFormats, channels) && WaveHeader.contains(WaveHeader.sampleRates, sampleRate) && WaveHeader.contains(WaveHeader.bitDepths, bitsPerSample);
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    WaveHeader that = (WaveHeader) o;

    if (sampleRate != that.sampleRate) return false;
    if (channels != that.channels) return false;
    return bitsPerSample == that.bitsPerSample;
  }

  @Override
  public int hashCode() {
    int temp;
    temp = sampleRate;
    int result = temp ^ (temp >>> 32);
    temp = channels;
    result = 31 * result + (temp ^ (temp >>> 32));
    temp = bitsPerSample;
    result = 31 * result + (temp ^ (temp >>> 32));
    return result;
  }
}
