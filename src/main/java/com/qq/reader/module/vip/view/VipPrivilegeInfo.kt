/*
 * Declares an empty class with no properties or methods.
 */
package com.qq.reader.module.vip.view

class VipPrivilegeInfo
