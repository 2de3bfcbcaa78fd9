package com.qq.reader.cservice.onlineread.forceauthpd;

/**
 * 定义强制解锁交互的通用接口。
 */
public interface IForceCheckComponent {
}
