/*
 * Calls the private static extractDomain through reflection with a secure and a plain address of a
 * bare domain, and expects the same domain from both.
 */
package com.qq.reader.view.web;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cookie domain of the notice page is found for secure addresses too. */
@RunWith(RobolectricTestRunner.class)
public class UserNoticeWebViewActivityTest {

    @Test
    public void aSecureAddressWithoutSubdomainGivesItsDomain() throws Exception {
        Method extractDomain = UserNoticeWebViewActivity.class.getDeclaredMethod("extractDomain", String.class);
        // setAccessible is needed because the method is private, and invoke takes null as its
        // target since the method is static.
        extractDomain.setAccessible(true);

        assertEquals("example.com", extractDomain.invoke(null, "https://example.com/notice.html"));
        assertEquals("example.com", extractDomain.invoke(null, "http://example.com/notice.html"));
    }
}
