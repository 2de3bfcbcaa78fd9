package com.qq.reader.api;

/**
 * This class declares no members.
 */
public class AppConstants {
}
