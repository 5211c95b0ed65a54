/*
 * A mutable holder of four playback-start values with one getter and setter each; the defaults are
 * an empty path and zero for position, volume and repeat mode.
 */
package com.lanmetro.common.library.datastruct.multizone;

/** Where a remote (on-NAS) music playback is to start: the file, the position, volume and repeat mode. */
public class QCL_MusicRemotePlaybackStatus {
    private String sourcePath = "";
    /**
     * Stored as a long and passed through unchanged; nothing here fixes its unit or range.
     */
    private long lastPlayedTime = 0;
    private int volume = 0;
    private int repeatMode = 0;

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public long getLastPlayedTime() {
        return lastPlayedTime;
    }

    public void setLastPlayedTime(long lastPlayedTime) {
        this.lastPlayedTime = lastPlayedTime;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }
}
