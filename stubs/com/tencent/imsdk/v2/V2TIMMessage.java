// Stand-in for Tencent IM SDK (com.tencent.imsdk): a chat message; only its custom element is modelled.
package com.tencent.imsdk.v2;

public class V2TIMMessage {
    private V2TIMCustomElem customElem = new V2TIMCustomElem();

    public V2TIMCustomElem getCustomElem() { return customElem; }
}
