package com.landaria.imagebrowser.model;

/** Stand-in for the chat's image-browser fork (not served): its options. */
public class ImageBrowserConfig {
    public enum ScreenOrientationType {
        ScreenOrientation_Portrait, ScreenOrientation_Landscape, Screenorientation_All
    }
}
