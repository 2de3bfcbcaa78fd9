/*
 * Empty abstract base joining TtsService and OnRequestCallBack for subclasses to implement.
 */
package com.qq.reader.wxtts.sdk;

import com.qq.reader.wxtts.request.IVoiceRequest;

public abstract class BaseControlCenter implements TtsService, IVoiceRequest.OnRequestCallBack {

}
