/*
 * String constants naming the audio, video and image URL keys.
 */
package com.zendavel.mobile.qnotes3.model;

public class Parameter {
    public static final String AUDIO_URL = "audio_url";
    public static final String VIDEO_URL = "video_url";
    public static final String IMAGE_URL = "image_url";
}
