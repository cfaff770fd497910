package com.landaria.imagebrowser.engine;

/** Stand-in for the chat's image-browser fork (not served): how images are loaded. */
public class EChatEngine {
}
