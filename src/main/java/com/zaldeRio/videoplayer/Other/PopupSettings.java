package com.zaldeRio.videoplayer.Other;

/**
 * Settings of the popup player.
 */
public class PopupSettings {
    /**
     * 0: the popup takes the full width; 1: three quarters of it.
     */
    public static int screenMode = 0;
}
