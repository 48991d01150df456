// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), which is not served; see WXAPIFactory.
package com.tencent.mm.sdk.openapi;

/** A message: a web page or an image file, with title, description and thumb (JPEG bytes). */
public class WXMediaMessage {
    public String webpageUrl;
    public String imagePath;
    public String title;
    public String description;
    public byte[] thumbData;
}
