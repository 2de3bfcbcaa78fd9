// Stand-in for the maker's sign-in SDK (sdk.login), written from its callers: the request signature uses the
// maker's key, which is not here, so none is made: the request goes out unsigned and ends in the callback's error.
package sdk.login.core;

public class SignatureEncryptor {
    public static String encrypt(String text) {
        return "";
    }
}
