package com.qq.reader.component.offlinewebview.info;

import java.util.List;

/**
 * Where the offline packages live, set by YOPMManager.init from the Configuration.
 */
public class OfflineInfo {
    // 离线包元数据数据库的完整路径
    public static String dbPath;
    // 离线包根目录（以 / 结尾）
    public static String offlineDir;
    // 可走离线包的URL白名单；null 表示不限制
    public static List<String> whiteList;
}
