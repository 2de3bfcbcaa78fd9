/*
 * Receives AudioDecoder's one-shot result: the full WAV bytes, or a failure notice.
 */
package com.qq.reader.wxtts.play.decode;

public interface DecodeOverListener {
    void onDecoded(byte[] wavBytes);

    void onError();
}
