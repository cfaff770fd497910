package com.landaria.echatsdk.utils.customMediaPlayer;

import com.echat.jzvd.JZMediaInterface;

/** The video player's engine on ijkplayer. */
public class JZMediaIjkplayer extends JZMediaInterface {
}
