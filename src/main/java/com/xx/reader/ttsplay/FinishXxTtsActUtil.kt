package com.xx.reader.ttsplay

class FinishXxTtsActUtil {

    companion object
}
