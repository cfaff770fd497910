package com.landaria.echatsdk.ui.base;

import com.echat.jzvd.JZVideoPlayerStandard;

/** The chat's fullscreen video player. */
public class CustomVideoPlayerStandard extends JZVideoPlayerStandard {
}
