/*
 * Runtime type List<String> that lets Gson parse a JSON array of strings.
 */
package com.xx.reader.bookreader

import com.google.gson.reflect.TypeToken

class OrderPriceJsonArrayType : TypeToken<List<String>>()
