package com.echat.matisse;

import android.content.Intent;

import com.echat.matisse.listener.OnMaxFileSizeListener;

import java.util.Set;

/** Stand-in for the chat's media-picker fork (not served): the picker's options; forResult opens it. */
public class SelectionCreator {
    private final Matisse matisse;
    private final Set<MimeType> mimeTypes;
    private int maxSelectable = 1;

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
        this.matisse = matisse;
        this.mimeTypes = mimeTypes;
    }

    /**
     * Each of these options is ignored here and only returns this builder, unlike Matisse, whose
     * builder applies them to its own picker screen.
     */
    public SelectionCreator theme(int theme) { return this; }
    public SelectionCreator capture(boolean capture) { return this; }
    public SelectionCreator countable(boolean countable) { return this; }
    public SelectionCreator addFilter(Object filter) { return this; }
    public SelectionCreator gridExpectedSize(int size) { return this; }
    public SelectionCreator restrictOrientation(int orientation) { return this; }
    public SelectionCreator thumbnailScale(float scale) { return this; }
    public SelectionCreator originalEnable(boolean enable) { return this; }
    public SelectionCreator autoHideToolbarOnSingleTap(boolean enable) { return this; }
    public SelectionCreator imageEngine(Object engine) { return this; }
    public SelectionCreator maxFileSize(long size) { return this; }
    public SelectionCreator setOnMaxFileSizeListener(OnMaxFileSizeListener listener) { return this; }

    public SelectionCreator maxSelectable(int max) {
        maxSelectable = max;
        return this;
    }

    public SelectionCreator maxSelectablePerMediaType(int maxImages, int maxVideos) {
        maxSelectable = maxImages + maxVideos;
        return this;
    }

    public void forResult(int requestCode) {
        boolean videoOnly = MimeType.ofVideo().containsAll(mimeTypes);
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(videoOnly ? "video/*" : "*/*");
        if (!videoOnly) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        }
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1);
        matisse.activity.startActivityForResult(intent, requestCode);
    }
}
