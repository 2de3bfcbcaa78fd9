/*
 * Caches Typeface objects by font file path, so a path is loaded with Typeface.createFromFile only
 * until a non-null result is stored, after which the stored instance is returned.
 */
package com.qq.reader.common.typeface;

import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typeface 使用过的缓存起来，节命
 */
public class TypefaceCache {
  private static Map<String, Typeface> cache = new HashMap<String, Typeface>();
  
  public static Typeface loadTypeface(String fileName) {
    Typeface typeface = cache.get(fileName);
    if (typeface != null) {
      return typeface;
    } else {
      typeface = Typeface.createFromFile(fileName);
      if (typeface != null) {
        cache.put(fileName, typeface);
      }
      return typeface;
    }
  }
}
