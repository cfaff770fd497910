package com.echat.matisse;

import android.content.ContentResolver;
import android.net.Uri;

import java.util.EnumSet;
import java.util.Set;

/** Stand-in for the chat's media-picker fork (not served): the media kinds the picker offers. */
public enum MimeType {
    JPEG("image/jpeg"), PNG("image/png"), GIF("image/gif"), BMP("image/bmp"), WEBP("image/webp"),
    MPEG("video/mpeg"), MP4("video/mp4"), QUICKTIME("video/quicktime"), THREEGPP("video/3gpp"), AVI("video/avi");

    private final String mimeType;

    MimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public static Set<MimeType> ofAll() {
        return EnumSet.allOf(MimeType.class);
    }

    public static Set<MimeType> ofVideo() {
        return EnumSet.of(MPEG, MP4, QUICKTIME, THREEGPP, AVI);
    }

    /** Whether the content at the URI is of this kind. */
    public boolean checkType(ContentResolver resolver, Uri uri) {
        String type = uri == null ? null : resolver.getType(uri);
        return mimeType.equals(type);
    }

    @Override
    public String toString() {
        return mimeType;
    }
}
