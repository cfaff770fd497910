/*
 * Adds the voice's remote file address and its duration to a local message.
 */
package com.landaria.echatsdk.model.msg.local;

public class VoiceLocalMsg extends LocalMsg {
    public String remoteFileUrl;
    public int duration;
}
