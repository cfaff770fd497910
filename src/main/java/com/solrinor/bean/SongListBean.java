/*
 * Carries a song's eId and name plus a checked flag; the flag is a primitive, so it reads false
 * until setChecked is called.
 */
package com.solrinor.bean;

import java.io.Serializable;

/**
 * 歌曲
 */
public class SongListBean implements Serializable {
    private String eId;
    private String songName;
    private boolean checked;

    public String getEId() {
        return eId;
    }

    public void setEId(String eId) {
        this.eId = eId;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
