package com.landaria.echatsdk.ui.common;

/** A web screen's bridge modes, as bit flags the handles are compared with. */
public interface JavaScriptModeCallback {
    int getJavaScriptMode();

    int getVideoMode();
}
