package com.qq.reader.component.gamedownload;

/**
 * 游戏下载状态
 */
public interface GameDownloadStatus {
}
