/*
 * Wraps Cipher.doFinal so each call is logged before it runs; the result and any exception pass
 * through unchanged.
 */
package com.tencent.qmethod.pandoraex.monitor;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

/** Encryption of outgoing data, recorded. */
public class DataTraceMonitor {
    public static byte[] cipherDoFinal(Cipher cipher, byte[] input) throws IllegalBlockSizeException, BadPaddingException {
        ApiCallRecorder.record("datatrace", "doFinal");
        return cipher.doFinal(input);
    }
}
