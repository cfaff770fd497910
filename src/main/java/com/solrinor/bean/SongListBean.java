package com.solrinor.bean;

import java.io.Serializable;

/**
 * 专辑里的一首歌：eId是播放接口用的歌曲编号，checked表示设备正在播放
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
