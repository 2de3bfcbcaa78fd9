/*
 * Keeps a class-wide set of long ids shared by every caller.
 */
package com.qq.reader.common.monitor;

import java.util.HashSet;
import java.util.Set;

public class EndpageLog {
    
    private static Set<Long> endPageIds = new HashSet<Long>();
}
