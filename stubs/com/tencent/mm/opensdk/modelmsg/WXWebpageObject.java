// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): sign-in and sharing are not rebuilt; WeChat counts as not installed and no request is sent.
package com.tencent.mm.opensdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;

    public WXWebpageObject(String url) { webpageUrl = url; }
}
