/*
 * XORs each written byte with the next key character, then swaps its two nibbles and writes the
 * result to the wrapped stream.
 */
package com.qq.reader.cservice.onlineread;

import java.io.IOException;
import java.io.OutputStream;

public class EasyEncryptOutputStream extends OutputStream {

	protected OutputStream out;

	private int keyIndex = 0;

	private static final String KEY = "Q9*11q^REaDer%Bs1&#@[";

	@Override
	public void write(int oneByte) throws IOException {
		int key = 0;
		// Wraps the key position so the key repeats across bytes.
		if (keyIndex >= KEY.length()) {
			keyIndex = 0;
		}
		key = KEY.charAt(keyIndex++);
		oneByte ^= key;

		// swap the two nibbles of the xor-ed byte
		byte low = (byte) (oneByte & 0xf);
		int high = oneByte & 0xf0;
		out.write((high >> 4) | (low << 4));
	}

}
