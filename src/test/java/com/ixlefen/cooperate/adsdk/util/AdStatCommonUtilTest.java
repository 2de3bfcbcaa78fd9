/*
 * Checks that AdStatCommonUtil.parseTraceJson turns a JSON object into a map of strings, and that
 * JSON which is not an object gives an empty map.
 */
package com.ixlefen.cooperate.adsdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

/** The server's trace config read into the stat map of an ad report. */
public class AdStatCommonUtilTest {

    @Test
    public void traceWithNullOrNestedValuesKeepsEveryKey() {
        Map<String, String> trace = AdStatCommonUtil.parseTraceJson(
                "{\"positionTargetingItem\":\"12\",\"group\":null,\"tags\":[1,2],\"ext\":{\"a\":1}}");
        // The value of positionTargetingItem is read back under the key aid, so the parser stores
        // that key under a new name.
        assertEquals("12", trace.get("aid"));
        // A JSON null, an array and a nested object all come back as their JSON text, so no key is
        // dropped.
        assertEquals("null", trace.get("group"));
        assertEquals("[1,2]", trace.get("tags"));
        assertEquals("{\"a\":1}", trace.get("ext"));
    }

    @Test
    public void traceThatIsNoObjectGivesAnEmptyMap() {
        assertTrue(AdStatCommonUtil.parseTraceJson("null").isEmpty());
        assertTrue(AdStatCommonUtil.parseTraceJson("[\"12\"]").isEmpty());
    }
}
