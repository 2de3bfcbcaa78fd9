/*
 * Declares a class whose companion object is empty, so it exposes no members.
 */
package com.xx.reader.api.constant

/**
 * Activity 相关码的常量类
 */
class ActivityCodeConstants {

    companion object {

    }
}
