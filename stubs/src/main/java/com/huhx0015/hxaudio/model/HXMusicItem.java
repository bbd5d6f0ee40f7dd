// Stand-in for HXAudio (com.huhx0015.hxaudio, JitPack only): a music track given by its raw resource id.
package com.huhx0015.hxaudio.model;

public class HXMusicItem {

    private int musicResource;

    public int getMusicResource() {
        return musicResource;
    }

    public void setMusicResource(int musicResource) {
        this.musicResource = musicResource;
    }
}
