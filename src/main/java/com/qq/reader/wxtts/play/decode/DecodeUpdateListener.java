/*
 * Receives streamed chunks, failures and completion from LongAudioDecoder, each tagged with its
 * owning LongAudioCodec.
 */
package com.qq.reader.wxtts.play.decode;

public interface DecodeUpdateListener {
    void onDataDecoded(byte[] wavBytes, LongAudioCodec audioCodec);

    void onDecodeFailed(LongAudioCodec codec, String msg);

    void onDecodeEnd(LongAudioCodec codec);
}
