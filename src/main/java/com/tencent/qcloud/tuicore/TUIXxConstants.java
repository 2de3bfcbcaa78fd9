/*
 * String keys shared by the chat code: a prefix for per-chat intimacy switch keys, two event names
 * for switch changes, and keys that carry chat room, scene and mask data.
 */
package com.tencent.qcloud.tuicore;

public class TUIXxConstants {
  /**
   * The trailing underscore marks this as a prefix that gets another value appended to it.
   */
  public static final String CHAT_INTIMACY_SWITCH = "chat_intimacy_switch_";

  public static class EVENT {
    public static final String EVENT_CHAT_DREAMER_GREETING_SWITCH_CHANGE =
        "event_chat_dreamer_greeting_switch_change";
    public static final String EVENT_CHAT_INTIMACY_SWITCH_CHANGE = "chat_intimacy_switch_change";
  }

  public static final String XX_CHAT_ROOM_BEAN = "xx_chat_room_bean";

  public static final String XX_VIRTUAL_CHAT_SCENE = "scene";
  public static final String XX_CHAT_IDENTITY_MASK_DATA = "maskInfo";
}
