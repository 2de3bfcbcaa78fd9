/*
 * Builds a one-to-one character substitution from the asset GBKEncode.txt and applies it to whole
 * strings in either direction. The asset is split at its first "|", and the i-th character before
 * it pairs with the i-th character after it. toTargetChars uses the forward map and toSourceChars
 * the reverse one; characters without a mapping pass through unchanged.
 */
package com.ixlefen.reader.framework.utils.encode;

import android.content.Context;
import android.text.TextUtils;

import com.ixlefen.reader.framework.utils.FileUtil;

import java.util.HashMap;

public class Big5Encode {

  private final HashMap<Character, Character> forwardMap = new HashMap<>();
  private final HashMap<Character, Character> reverseMap = new HashMap<>();

  private String targetChars = "";
  private String sourceChars = "";

  private final Context context;

  public Big5Encode(Context context) {
    this.context = context;
    loadMapping();
  }

  private void loadMapping() {
    String content = new String(FileUtil.readAssetBytes(context, "GBKEncode.txt"));
    // An empty asset leaves both strings empty, so no pairs are loaded and both conversions return
    // their input unchanged.
    if (!TextUtils.isEmpty(content)) {
      targetChars = content.substring(content.indexOf("|") + 1);
      sourceChars = content.substring(0, content.indexOf("|"));
    }
    int length = targetChars.length();
    for (int i = 0; i < length; i++) {
      // If a character appears twice on one side, the later pair overwrites the earlier one in
      // that map.
      forwardMap.put(sourceChars.charAt(i), targetChars.charAt(i));
      reverseMap.put(targetChars.charAt(i), sourceChars.charAt(i));
    }
  }

  public String toSourceChars(String big5Str) {
    int length = big5Str.length();
    char[] chars = big5Str.toCharArray();
    for (int i = 0; i < length; i++) {
      Character key = chars[i];
      if (reverseMap.containsKey(key)) {
        chars[i] = reverseMap.get(key);
      }
    }
    return String.valueOf(chars);
  }

  public String toTargetChars(String str) {
    int length = str.length();
    char[] chars = str.toCharArray();
    for (int i = 0; i < length; i++) {
      Character key = chars[i];
      if (forwardMap.containsKey(key)) {
        chars[i] = forwardMap.get(key);
      }
    }
    return String.valueOf(chars);
  }
}
