/*
 * Declares an empty controller class with no fields or methods.
 */
package com.qq.reader.module.batDownload.controller;

public class BatDownloadUIController {
}
