/*
 * An empty interface that the auto-read rule class implements.
 */
package com.xx.reader.read.ui.autoread

interface AutoReadRule {

}
