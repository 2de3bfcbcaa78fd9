/*
 * Declares an internal singleton object with no constants or other members.
 */
package com.qq.reader.rewardvote

internal object RVConstant
