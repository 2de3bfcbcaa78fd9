/*
 * Default IPlayerFactory; each createPlayer call returns a new YWTtsPlayer.
 */
package com.ixlefen.ting.tts.play

class PlayerFactory : IPlayerFactory {

    override fun createPlayer(): ITtsPlayer {
        return YWTtsPlayer()
    }
}
