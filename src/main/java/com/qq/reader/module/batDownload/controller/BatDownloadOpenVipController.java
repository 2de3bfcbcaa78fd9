package com.qq.reader.module.batDownload.controller;

/**
 * Holds the total controller that its success callback refreshes.
 */
public class BatDownloadOpenVipController {

    BatDownloadTotalController totalController;
}
