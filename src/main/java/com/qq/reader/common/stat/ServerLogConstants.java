package com.qq.reader.common.stat;

/**
 * 服务器日志统计参数
 */
public class ServerLogConstants {
}
