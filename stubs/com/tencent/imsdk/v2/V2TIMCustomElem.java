// Stand-in for Tencent IM SDK (com.tencent.imsdk): a custom message element (raw bytes).
package com.tencent.imsdk.v2;

public class V2TIMCustomElem {
    private byte[] data = new byte[0];

    public byte[] getData() { return data; }
}
