/*
 * Adds three image variants, small, big and source, each with a path and a length.
 */
package com.landaria.echatsdk.model.msg.local;

public class ImageLocalMsg extends LocalMsg {
    public String smallImg;
    public String bigImg;
    public String sourceImg;
    public long smallLenth;
    public long bigLenth;
    public long sourceLenth;
}
