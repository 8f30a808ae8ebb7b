/*
 * Integer codes for a download's state: idle, downloading, paused or failed.
 */
package com.jalvatia.engine;

public class DownloadState {
    public static int idle = 0;
    public static int downloading = 1;
    public static int paused = 2;
    public static int failed = 3;
}
