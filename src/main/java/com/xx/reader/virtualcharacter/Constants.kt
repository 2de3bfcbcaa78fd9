/*
 * Empty object named Constants; it declares no members.
 */
package com.xx.reader.virtualcharacter

object Constants {
}
