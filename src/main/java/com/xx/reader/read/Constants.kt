/*
 * An empty singleton object in the reader package that declares no members.
 */
package com.xx.reader.read

object Constants
