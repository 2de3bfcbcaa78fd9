/*
 * Empty class whose only member is a public no-argument constructor.
 */
package com.qq.reader.common.define;

public class MsgType {
    
    public MsgType()
    {
    }
}
