/*
 * Whether younger mode is on is answered synchronously as a Boolean.
 */
package com.xx.reader.api.service

interface IYoungerModeService {
    fun isYoungerMode():Boolean
}
