package com.xx.reader.read.ui.menu

/**
 * Marker interface with no members; implementers add nothing here.
 */
interface MenuStateListener
