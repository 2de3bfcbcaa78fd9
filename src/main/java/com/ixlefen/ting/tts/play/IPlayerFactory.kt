/*
 * Creates ITtsPlayer instances; PlayerFactory is the implementation shown here.
 */
package com.ixlefen.ting.tts.play

interface IPlayerFactory {

    fun createPlayer(): ITtsPlayer
}
