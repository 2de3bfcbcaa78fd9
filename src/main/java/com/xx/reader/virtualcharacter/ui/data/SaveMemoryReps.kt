package com.xx.reader.virtualcharacter.ui.data

/**
 * Answer of the save-memory request; callers read only its code and msg.
 */
class SaveMemoryReps
