/*
 * Internal object for route paths; it declares no members.
 */
package com.xx.reader.virtualcharacter.api

internal object VirtualCharacterRoutePath {

}
