/*
 * Groups songs under an album name; the setter keeps the caller's list reference and the getter
 * returns that same list, so changes made through either reference show up in both.
 */
package com.solrinor.bean;

import java.util.List;
import java.io.Serializable;

/**
 * 歌曲专辑
 */
public class AlbumListBean implements Serializable {
    private String albumName;
    private List<SongListBean> songList;

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public List<SongListBean> getSongList() {
        return songList;
    }

    public void setSongList(List<SongListBean> songList) {
        this.songList = songList;
    }
}
