package com.xx.reader.utils;

import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Reading a server answer's "data": a body that is not JSON, such as an error page, gives no result. */
@RunWith(RobolectricTestRunner.class)
public class JsonUtilKtTest {

    @Test
    public void aBodyThatIsNotJsonGivesNull() {
        assertNull(JsonUtilKt.toDataObject("<html>Bad Gateway</html>", String.class));
    }
}
