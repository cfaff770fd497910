package com.landaria.echatsdk.utils.customMediaPlayer;

import com.echat.jzvd.JZMediaInterface;

/** The video player's engine on the system's player. */
public class JZCustomMediaSystem extends JZMediaInterface {
}
