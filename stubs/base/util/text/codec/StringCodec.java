// Stand-in for the maker's text codec (base.util.text.codec), written from its caller: encodes a string for
// upload as Base64 of its UTF-8 bytes.
package base.util.text.codec;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class StringCodec {
    public static String encode(String text) {
        if (text == null) return null;
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
