package com.echat.jzvd;

/** Stand-in for the chat's video-player fork (not served): what to play (a URL, URI or descriptor). */
public class JZDataSource {
    public final Object source;
    public Object[] objects;

    public JZDataSource(Object source) {
        this.source = source;
    }
}
