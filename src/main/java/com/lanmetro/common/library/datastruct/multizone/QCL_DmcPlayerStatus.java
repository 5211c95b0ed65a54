/*
 * A mutable record of four text fields, each starting as "", with a getter and setter per field
 * and a bulk copy that overwrites all four from another status.
 */
package com.lanmetro.common.library.datastruct.multizone;

/** The playback state that a render device (DMC) reports. */
public class QCL_DmcPlayerStatus {
    private String playerState = "";
    private String currTime = "";
    private String volume = "";
    private String repeatMode = "";

    /**
     * A null status leaves this one unchanged; otherwise all four fields are replaced, even by ""
     * or null from the source, so none keeps its old value.
     */
    public void setDmcPlayerStatus(QCL_DmcPlayerStatus status) {
        if (status == null) return;
        playerState = status.playerState;
        currTime = status.currTime;
        volume = status.volume;
        repeatMode = status.repeatMode;
    }

    public String getPlayerState() {
        return playerState;
    }

    public void setPlayerState(String playerState) {
        this.playerState = playerState;
    }

    public String getCurrTime() {
        return currTime;
    }

    public void setCurrTime(String currTime) {
        this.currTime = currTime;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(String repeatMode) {
        this.repeatMode = repeatMode;
    }
}
