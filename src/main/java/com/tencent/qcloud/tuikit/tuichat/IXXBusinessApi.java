/*
 * Declares callbacks for sharing a dream by name, image and description, for sharing a message
 * with its memory, role, character and intimacy data, and for running a url string against a
 * Context.
 */
package com.tencent.qcloud.tuikit.tuichat;

import android.content.Context;

import com.xx.reader.virtualcharacter.bean.SingleMemoryBean;
import com.xx.reader.virtualcharacter.bean.XxChatCharacterBean;
import com.xx.reader.virtualcharacter.bean.XxChatRole;

import java.util.List;

public interface IXXBusinessApi {

  void onDreamShare(final Context context, String dreamName, String imageUrl, String description);

  /**
   * isGroup is a boxed Boolean, so it may be passed as null.
   */
  void onMessageShare(final Context context, String content, List<SingleMemoryBean> selfMemoryInfo,
                      List<XxChatRole> otherMemoryInfo, String servicePubName, String relation,
                      String voiceUserId, Boolean isGroup,
                      List<XxChatCharacterBean> characterInfo, int intimacyValue);


  void executeQurl(Context context, String url);
}
