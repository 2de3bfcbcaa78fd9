/*
 * Declares an empty class with no members.
 */
package com.xx.reader.net

class JsonUtils
