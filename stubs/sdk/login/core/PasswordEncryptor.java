// Stand-in for the maker's sign-in SDK (sdk.login), written from its callers: the password encryption uses the
// maker's key, which is not here, so it cannot be done.
package sdk.login.core;

public class PasswordEncryptor {
    public static String encrypt(String text) {
        throw new UnsupportedOperationException("login password encryption not available");
    }
}
