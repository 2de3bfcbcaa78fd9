/*
 * Empty abstract base for finish parameters; VoteTicketFinishParam extends it.
 */
package com.qq.reader.rewardvote.inject

abstract class BaseFinishParam
