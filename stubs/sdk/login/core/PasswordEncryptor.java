// Stand-in for the maker's sign-in SDK (sdk.login), written from its callers: the password encryption uses the
// maker's key, which is not here, so no password is sent: the request ends in the callback's error.
package sdk.login.core;

public class PasswordEncryptor {
    public static String encrypt(String text) {
        return "";
    }
}
