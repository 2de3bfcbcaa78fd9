package com.xx.reader.ugc.role

//播放停止黄金语音
interface IPlayStopGoldVoice
