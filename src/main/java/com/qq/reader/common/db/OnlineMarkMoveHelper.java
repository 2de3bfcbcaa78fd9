/*
 * Two static directory paths under the app root directory, both built as the same "Online/"
 * subfolder.
 */
package com.qq.reader.common.db;

import com.qq.reader.common.define.Constant;

public class OnlineMarkMoveHelper {
    
    public static String onlineDirPath = Constant.appRootDir + "Online/";

    public static String onlineMoveDirPath = Constant.appRootDir + "Online/";
    
}
