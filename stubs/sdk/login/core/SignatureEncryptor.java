// Stand-in for the maker's sign-in SDK (sdk.login), written from its callers: the request signature uses the
// maker's key, which is not here, so it cannot be made.
package sdk.login.core;

public class SignatureEncryptor {
    public static String encrypt(String text) {
        throw new UnsupportedOperationException("login signature not available");
    }
}
