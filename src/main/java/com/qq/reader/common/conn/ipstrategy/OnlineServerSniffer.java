/*
 * Returns the sniffing flag it is given, storing nothing between calls.
 */
package com.qq.reader.common.conn.ipstrategy;

public class OnlineServerSniffer
{
    static boolean updateSniffing(boolean sniffing)
    {
        return sniffing;
    }
}
