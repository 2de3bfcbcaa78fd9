/*
 * Deprecated subclass adding no members to ShortAudioSentenceRequest.
 */
package com.qq.reader.wxtts.request;

@Deprecated
public class ISimpleVoiceRequest extends ShortAudioSentenceRequest {
}
