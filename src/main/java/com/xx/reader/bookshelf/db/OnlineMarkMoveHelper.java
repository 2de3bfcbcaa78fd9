/*
 * Holds two static directory paths, both built as the Online/ folder under Constant.rootDir.
 */
package com.xx.reader.bookshelf.db;

import com.xx.reader.common.Constant;

public class OnlineMarkMoveHelper
{
    public static String onlineMarkPath = Constant.rootDir + "Online/";
    public static String onlineMarkCachePath = Constant.rootDir + "Online/";
}
