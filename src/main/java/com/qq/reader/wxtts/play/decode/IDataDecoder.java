/*
 * Empty marker interface; MediaCodecMp3Decoder implements it.
 */
package com.qq.reader.wxtts.play.decode;

public interface IDataDecoder {

}
