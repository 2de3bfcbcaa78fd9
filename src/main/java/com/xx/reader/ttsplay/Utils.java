/*
 * Declares an empty public class in the text-to-speech playback package, without members.
 */
package com.xx.reader.ttsplay;

public class Utils {

}
