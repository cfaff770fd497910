package com.echat.matisse.listener;

/** Stand-in for the chat's media-picker fork (not served): told when a picked file is too large. */
public interface OnMaxFileSizeListener {
    void triggerLimit();
}
