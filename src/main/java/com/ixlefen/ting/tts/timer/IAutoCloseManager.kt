/*
 * Marker interface with no members; TTSAutoCloseManager implements it.
 */
package com.ixlefen.ting.tts.timer

interface IAutoCloseManager
