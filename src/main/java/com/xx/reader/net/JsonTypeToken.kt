/*
 * Gson type token that captures the generic type List<Any> for deserialization.
 */
package com.xx.reader.net

import com.google.gson.reflect.TypeToken

class JsonTypeToken : TypeToken<List<Any>>()
